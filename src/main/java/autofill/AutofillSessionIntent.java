/*
 * Serializes an AutofillSession into Intent extras and reads it back. writeSession stores each
 * session field under its own key plus a presence flag. readSession rebuilds a session only when
 * that flag is set and the package name and session id are non-blank, and returns null otherwise.
 * AutofillId extras are read with the typed getParcelableExtra on API 33 and later, and with an
 * instanceof check on older releases.
 */
package autofill;

import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.view.autofill.AutofillId;

import androidx.annotation.RequiresApi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AutofillId exists only from API 26, the level this class requires.
 */
@RequiresApi(26)
public final class AutofillSessionIntent {

    @NotNull
    public static final String EXTRA_SESSION_ID = "kmp_session_id";

    @NotNull
    public static final String EXTRA_USERNAME_ID = "kmp_username_autofill_id";

    @NotNull
    public static final String EXTRA_PASSWORD_ID = "kmp_password_autofill_id";

    @NotNull
    public static final String EXTRA_NEW_PASSWORD_ID = "kmp_new_password_autofill_id";

    @NotNull
    public static final String EXTRA_PACKAGE_NAME = "kmp_package_name";

    @NotNull
    public static final String EXTRA_WEB_DOMAIN = "kmp_web_domain";

    @NotNull
    public static final String EXTRA_BROWSE_ALL = "kmp_is_browse_all";

    @NotNull
    public static final String EXTRA_GENERATE_PASSWORD = "kmp_is_generate_password";

    @NotNull
    public static final String EXTRA_CREATED_AT = "kmp_created_at";

    /**
     * Written by writeSession; without it readSession returns null, so an Intent that carries no
     * session extras is never read as a session.
     */
    @NotNull
    public static final String EXTRA_SESSION_PRESENT = "kmp_session_present";

    @NotNull
    public static final AutofillSessionIntent INSTANCE = new AutofillSessionIntent();

    public final void writeSession(@NotNull Intent intent, @NotNull AutofillSession session) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(session, "session");
        // Nullable values such as the autofill ids and the web domain are written as given, and
        // readSession turns missing ones back into null.
        intent.putExtra(EXTRA_SESSION_PRESENT, true);
        intent.putExtra(EXTRA_SESSION_ID, session.getSessionId());
        intent.putExtra(EXTRA_USERNAME_ID, session.getUsernameAutofillId());
        intent.putExtra(EXTRA_PASSWORD_ID, session.getPasswordAutofillId());
        intent.putExtra(EXTRA_NEW_PASSWORD_ID, session.getNewPasswordAutofillId());
        intent.putExtra(EXTRA_PACKAGE_NAME, session.getPackageName());
        intent.putExtra(EXTRA_WEB_DOMAIN, session.getWebDomain());
        intent.putExtra(EXTRA_BROWSE_ALL, session.isBrowseAll());
        intent.putExtra(EXTRA_GENERATE_PASSWORD, session.isGeneratePassword());
        intent.putExtra(EXTRA_CREATED_AT, session.getCreatedAt());
    }

    @Nullable
    public final AutofillSession readSession(@NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (!intent.getBooleanExtra(EXTRA_SESSION_PRESENT, false)) {
            return null;
        }
        // A missing or blank package name or session id rejects the whole Intent, because the
        // session cannot be rebuilt without both.
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (packageName == null) {
            return null;
        }
        if (StringsKt.isBlank(packageName)) {
            return null;
        }
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        if (sessionId == null || StringsKt.isBlank(sessionId)) {
            return null;
        }
        // If the creation time is missing, it defaults to the moment of reading rather than to
        // zero.
        return new AutofillSession(
                sessionId,
                getAutofillIdExtra(intent, EXTRA_USERNAME_ID),
                getAutofillIdExtra(intent, EXTRA_PASSWORD_ID),
                getAutofillIdExtra(intent, EXTRA_NEW_PASSWORD_ID),
                packageName,
                intent.getStringExtra(EXTRA_WEB_DOMAIN),
                intent.getBooleanExtra(EXTRA_BROWSE_ALL, false),
                intent.getBooleanExtra(EXTRA_GENERATE_PASSWORD, false),
                intent.getLongExtra(EXTRA_CREATED_AT, System.currentTimeMillis()));
    }

    /**
     * Returns null when the key is absent or holds something other than an AutofillId.
     */
    public final AutofillId getAutofillIdExtra(Intent intent, String key) {
        // The type-checked overload exists from API 33; older releases need the untyped call
        // followed by the instanceof check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(key, AutofillId.class);
        }
        Parcelable parcelableExtra = intent.getParcelableExtra(key);
        if (parcelableExtra instanceof AutofillId) {
            return (AutofillId) parcelableExtra;
        }
        return null;
    }
}
