package autofill;

import android.view.autofill.AutofillId;

import org.jetbrains.annotations.NotNull;

/**
 * The fields of a complete parse that {@link AutofillStructureParser#parseOrReport} hands on.
 */
public record AutofillTargets(
        @NotNull String packageName,
        String webDomain,
        AutofillId usernameId,
        AutofillId passwordId,
        AutofillId newPasswordId,
        AutofillId focusedId,
        String usernameValue,
        String passwordValue,
        String newPasswordValue,
        @NotNull String formHint) {
}
