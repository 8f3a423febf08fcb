/*
 * Holds a package's autofill state as final public fields: a timestamp, an optional session id,
 * and a block flag with an optional message and detail. Only the timestamp has a getter, and the
 * flag and the two texts are stored independently of each other.
 */
package autofill;

import org.jetbrains.annotations.Nullable;

/**
 * A package's autofill state as {@link PackageStore#putPackageState} stores it; the timestamp
 * starts its two-minute life.
 */
public final class PackageState {
    public final long timestamp;
    @Nullable
    public final String sessionId;
    public final boolean fillBlocked;
    @Nullable
    public final String fillBlockMessage;
    @Nullable
    public final String fillBlockDetail;

    public PackageState(long timestamp, @Nullable String sessionId, boolean fillBlocked, @Nullable String fillBlockMessage, @Nullable String fillBlockDetail) {
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.fillBlocked = fillBlocked;
        this.fillBlockMessage = fillBlockMessage;
        this.fillBlockDetail = fillBlockDetail;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
