package autofill;

import android.view.autofill.AutofillId;

import org.jetbrains.annotations.NotNull;

/**
 * What {@link AutofillStructureParser#parseStructure} found in one AssistStructure; the ids and
 * values are null for a field that was not found.
 */
public record ParseResult(
        @NotNull String packageName,
        String webDomain,
        AutofillId usernameId,
        AutofillId passwordId,
        AutofillId newPasswordId,
        AutofillId focusedId,
        String usernameValue,
        String passwordValue,
        String newPasswordValue,
        AutofillId nonEditableId,
        int nonEditableAutofillType,
        @NotNull FormHint formHint,
        @NotNull String debugMessage) {

    // A username, password or new-password field was found.
    public boolean isComplete() {
        return usernameId != null || passwordId != null || newPasswordId != null;
    }

    @NotNull
    public String failureMessage() {
        return debugMessage;
    }

    @NotNull
    public String hintText() {
        return formHint.getText();
    }
}
