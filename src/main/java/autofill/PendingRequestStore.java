/*
 * Holds at most one pending autofill request in a static volatile slot shared across the process.
 * setPending replaces the request, peek reads it, and take reads and clears it; peek and take both
 * drop an expired request. The synchronized methods check and clear in one step, so on INSTANCE
 * two concurrent take calls never both get the same request.
 */
package autofill;

import com.keymepass.android.autofill.PendingRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PendingRequestStore {
    @NotNull
    public static final PendingRequestStore INSTANCE = new PendingRequestStore();
    @Nullable
    public static volatile PendingRequest pending;
    public static final long TIMEOUT_MS = 30_000L;

    public final synchronized void setPending(@Nullable PendingRequest value) {
        pending = value;
    }

    @Nullable
    public final PendingRequest getPending() {
        // Unlike peek, this read skips the lock and the expiry check, so it can return an expired
        // request.
        return pending;
    }

    // Returns the pending request without removing it; an expired one is dropped.
    @Nullable
    public final synchronized PendingRequest peek() {
        PendingRequest value = pending;
        if (value == null)
            return null;
        if (value.isExpired()) {
            pending = null;
            return null;
        }
        return value;
    }

    // Returns and removes the pending request; an expired one is dropped.
    @Nullable
    public final synchronized PendingRequest take() {
        PendingRequest value = pending;
        if (value == null)
            return null;
        if (value.isExpired()) {
            pending = null;
            return null;
        }
        // Clearing the slot before returning makes a second take give null until setPending runs
        // again.
        pending = null;
        return value;
    }
}
