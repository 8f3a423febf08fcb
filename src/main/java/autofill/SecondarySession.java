package autofill;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * A session kept by {@link PackageStore} under its id, with no expiry.
 */
public final class SecondarySession {
    @NotNull
    public final String sessionId;

    public SecondarySession(@NotNull String sessionId) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    @NotNull
    public final String getSessionId() {
        return this.sessionId;
    }
}
