package com.keymepass.android.autofill;

import autofill.PendingRequestStore;

/**
 * A request held by {@link PendingRequestStore} until it is taken or times out.
 */
public final class PendingRequest {
    public final long createdAt;

    public PendingRequest(long createdAt) {
        this.createdAt = createdAt;
    }

    public final boolean isExpired() {
        return System.currentTimeMillis() - this.createdAt > PendingRequestStore.TIMEOUT_MS;
    }
}
