/*
 * Tracks a generation number and failure counts for named preference stores, all kept in one
 * private SharedPreferences file. Each base name has a generation counter under
 * "generation_<base>", and generationBaseName combines base and generation into the store name
 * whose failures are counted under "fail_count_<name>". Each public method catches exceptions and
 * logs them: incrementGeneration then returns -1, readGeneration and incrementFailCount return 0,
 * and clearFailCount does nothing further.
 */
package autofill;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SecurePrefsHealth {

    @NotNull
    public static final String TAG = "SecurePrefsHealth";

    @NotNull
    public static final String PREFS_NAME = "secure_prefs_health";

    public static final int PREFS_VERSION = 1;

    @NotNull
    public static final SecurePrefsHealth INSTANCE = new SecurePrefsHealth();

    // 递增代际号；写入成功后清除上一代的失败计数，写入失败返回 -1。
    public final int incrementGeneration(@NotNull Context context, @NotNull String baseName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(baseName, "baseName");
        try {
            SharedPreferences prefs = getPrefs(context);
            // Example: generation 1 of base "vault" becomes 2, and after the commit succeeds the
            // fail count stored for "vault_g1" is removed.
            int cur = prefs.getInt(generationKey(baseName), 0);
            int next = cur + 1;
            // commit is synchronous, so a failed write is reported as -1 before any cleanup runs.
            if (!prefs.edit().putInt(generationKey(baseName), next).commit()) {
                Log.e(TAG, "代际号写入失败 base=" + baseName);
                return -1;
            }
            prefs.edit().remove(failCountKey(generationBaseName(baseName, cur))).apply();
            return next;
        } catch (Exception e) {
            Log.e(TAG, "递增代际号异常 base=" + baseName, e);
            return -1;
        }
    }

    public final int readGeneration(@NotNull Context context, @NotNull String baseName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(baseName, "baseName");
        try {
            return getPrefs(context).getInt(generationKey(baseName), 0);
        } catch (Exception e) {
            Log.e(TAG, "读代际号异常 base=" + baseName, e);
            return 0;
        }
    }

    @NotNull
    public final String generationBaseName(@NotNull String baseName, int generation) {
        Intrinsics.checkNotNullParameter(baseName, "baseName");
        // A generation of 0 or below maps to the bare base name, so a base that was never
        // incremented keeps its plain name; generation 3 gives "<base>_g3".
        return generation <= 0 ? baseName : baseName + "_g" + generation;
    }

    public final String failCountKey(String prefsName) {
        return "fail_count_" + prefsName;
    }

    public final String generationKey(String baseName) {
        return "generation_" + baseName;
    }

    public final SharedPreferences getPrefs(Context context) {
        // Uses the application context, so callers reach the same file whatever Context they pass
        // in.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public final int incrementFailCount(@NotNull Context context, @NotNull String prefsName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prefsName, "prefsName");
        try {
            SharedPreferences prefs = getPrefs(context);
            // Counts from 0 when the key is absent, so the first failure returns 1.
            int newCount = prefs.getInt(failCountKey(prefsName), 0) + 1;
            prefs.edit().putInt(failCountKey(prefsName), newCount).commit();
            return newCount;
        } catch (Exception e) {
            Log.e(TAG, "记录失败计数异常 prefs=" + prefsName, e);
            return 0;
        }
    }

    public final void clearFailCount(@NotNull Context context, @NotNull String prefsName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prefsName, "prefsName");
        try {
            SharedPreferences prefs = getPrefs(context);
            // Skips the edit when no count is stored.
            if (prefs.contains(failCountKey(prefsName))) {
                prefs.edit().remove(failCountKey(prefsName)).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "清零失败计数异常 prefs=" + prefsName, e);
        }
    }

}
