/*
 * Decides whether a captured login goes on to be saved. An empty or null password gives SKIP at
 * once. Otherwise stored entries are looked up by package and host, and the result is PROCEED
 * either way, with a reason that tells whether any entry matched. The decision is logged with the
 * username masked.
 */
package autofill;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SaveDecisionEngine {
    @NotNull
    public static final SaveDecisionEngine INSTANCE = new SaveDecisionEngine();

    @NotNull
    public final SaveDecision decide(@NotNull Context context, @NotNull String packageName, @Nullable String host, @Nullable String username, @Nullable String password) {
        SaveDecision decision;
        // Kotlin default-argument constructor: the third argument takes its default value.
        if (password == null || password.length() == 0) {
            decision = new SaveDecision(SaveAction.SKIP, "password_empty", null, 4, null);
        } else {
            // The lookup runs only for a non-empty password; the number of matches goes into the
            // log, but the entries themselves are not kept.
            List<?> matchedEntries = CredentialMatcher.INSTANCE.findMatchingEntries(context, packageName, host);
            Log.i(
                    "KeyMePassAutofill",
                    "SaveDecisionEngine: package=" + packageName + " domain=" + host + " username=" + ValueMasker.INSTANCE.mask(username) + " matchedEntries=" + matchedEntries.size()
            );
            if (matchedEntries.isEmpty()) {
                decision = new SaveDecision(SaveAction.PROCEED, "no_entry", null, 4, null);
            } else {
                // A match still gives PROCEED; only the reason differs from the no-match case.
                decision = new SaveDecision(SaveAction.PROCEED, "need_flutter_decision", null, 4, null);
            }
        }
        Log.i("KeyMePassAutofill", "SaveDecisionEngine: decision=" + decision.getAction() + " reason=" + decision.getReason() + " package=" + packageName);
        return decision;
    }
}
