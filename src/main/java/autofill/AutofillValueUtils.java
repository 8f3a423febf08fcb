/*
 * Chooses between an edited field value and a suggested value, and checks whether a value may be
 * used.
 */
package autofill;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AutofillValueUtils {
    @NotNull
    public static final String LOG_TAG = "KeyMePassAutofill";

    // For passwords the suggestion wins; otherwise a non-blank edit value wins.
    @Nullable
    public static final String pickValue(@Nullable String editFieldValue, @Nullable String suggestionValue, boolean isPassword) {
        if (isPassword) {
            // Example: for a password, an edit value "abc" with suggestion null gives null.
            return suggestionValue;
        }
        // Example: an edit value "  " with suggestion "bob" gives "bob", while an edit value "al"
        // gives "al".
        if (editFieldValue != null && !StringsKt.isBlank(editFieldValue)) {
            return editFieldValue;
        }
        return suggestionValue;
    }

    public static final boolean isUsableValue(boolean isPassword, @Nullable String value) {
        return (isPassword && value != null && !StringsKt.isBlank(value));
    }
}
