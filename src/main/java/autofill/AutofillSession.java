/*
 * Holds one autofill request as immutable values: the session id and target package, which may not
 * be null, the ids of the username, password and new-password fields and the web domain, any of
 * which may be null, two mode flags and a creation time. Every field is final and public, and each
 * getter returns its field unchanged. A changed session is made as a new instance through copy or
 * copy$default, which leave the receiver as it was.
 */
package autofill;

import android.view.autofill.AutofillId;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One autofill request's fields and target app, kept by {@link PackageStore} and carried through
 * an Intent by {@link AutofillSessionIntent}.
 */
public final class AutofillSession {
    /**
     * Checked for null in the constructor and in copy.
     */
    @NotNull
    public final String sessionId;
    @Nullable
    public final AutofillId usernameAutofillId;
    @Nullable
    public final AutofillId passwordAutofillId;
    @Nullable
    public final AutofillId newPasswordAutofillId;
    @NotNull
    public final String packageName;
    @Nullable
    public final String webDomain;
    /**
     * Both flags are stored as given; nothing here ties either of them to whether the field ids
     * are null.
     */
    public final boolean isBrowseAll;
    public final boolean isGeneratePassword;
    public final long createdAt;

    /**
     * The null checks run first, so a null sessionId or packageName throws before any field is
     * set.
     */
    public AutofillSession(@NotNull String sessionId, @Nullable AutofillId usernameAutofillId, @Nullable AutofillId passwordAutofillId, @Nullable AutofillId newPasswordAutofillId, @NotNull String packageName, @Nullable String webDomain, boolean isBrowseAll, boolean isGeneratePassword, long createdAt) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.sessionId = sessionId;
        this.usernameAutofillId = usernameAutofillId;
        this.passwordAutofillId = passwordAutofillId;
        this.newPasswordAutofillId = newPasswordAutofillId;
        this.packageName = packageName;
        this.webDomain = webDomain;
        this.isBrowseAll = isBrowseAll;
        this.isGeneratePassword = isGeneratePassword;
        this.createdAt = createdAt;
    }

    @NotNull
    public final String getSessionId() {
        return this.sessionId;
    }

    @Nullable
    public final AutofillId getUsernameAutofillId() {
        return this.usernameAutofillId;
    }

    @Nullable
    public final AutofillId getPasswordAutofillId() {
        return this.passwordAutofillId;
    }

    @Nullable
    public final AutofillId getNewPasswordAutofillId() {
        return this.newPasswordAutofillId;
    }

    @NotNull
    public final String getPackageName() {
        return this.packageName;
    }

    @Nullable
    public final String getWebDomain() {
        return this.webDomain;
    }

    public final boolean isBrowseAll() {
        return this.isBrowseAll;
    }

    public final boolean isGeneratePassword() {
        return this.isGeneratePassword;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Repeats the constructor's null checks and returns a new session built from the arguments
     * alone; no value is taken from this instance.
     */
    @NotNull
    public final AutofillSession copy(@NotNull String sessionId, @Nullable AutofillId usernameAutofillId, @Nullable AutofillId passwordAutofillId, @Nullable AutofillId newPasswordAutofillId, @NotNull String packageName, @Nullable String webDomain, boolean isBrowseAll, boolean isGeneratePassword, long createdAt) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        return new AutofillSession(sessionId, usernameAutofillId, passwordAutofillId, newPasswordAutofillId, packageName, webDomain, isBrowseAll, isGeneratePassword, createdAt);
    }

    /**
     * The trailing Object is not read. For example, mask 0x1FE keeps every property except
     * sessionId, so passing "s2" gives a session with this one's values and the id s2. With bit 1
     * clear, a null sessionId reaches copy and throws there.
     */
    public static /* synthetic */ AutofillSession copy$default(AutofillSession session, String sessionId, AutofillId usernameAutofillId, AutofillId passwordAutofillId, AutofillId newPasswordAutofillId, String packageName, String webDomain, boolean isBrowseAll, boolean isGeneratePassword, long createdAt, int mask, Object unused) {
        // Bits 1 to 0x100 of the mask keep the session's own value of the matching property, in
        // constructor order; mask 255 replaces only createdAt.
        return session.copy((mask & 1) != 0 ? session.sessionId : sessionId, (mask & 2) != 0 ? session.usernameAutofillId : usernameAutofillId, (mask & 4) != 0 ? session.passwordAutofillId : passwordAutofillId, (mask & 8) != 0 ? session.newPasswordAutofillId : newPasswordAutofillId, (mask & 0x10) != 0 ? session.packageName : packageName, (mask & 0x20) != 0 ? session.webDomain : webDomain, (mask & 0x40) != 0 ? session.isBrowseAll : isBrowseAll, (mask & 0x80) != 0 ? session.isGeneratePassword : isGeneratePassword, (mask & 0x100) != 0 ? session.createdAt : createdAt);
    }
}
