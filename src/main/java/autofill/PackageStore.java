/*
 * Holds process-wide, in-memory state for autofill requests in static concurrent maps keyed by
 * session id or package name. Primary sessions expire after two minutes and are purged on
 * getSession and putSession; package states expire after two minutes and package marks after ten
 * seconds, both removed lazily when read. Secondary sessions have no expiry and leave only through
 * removeSecondarySession. Nothing is persisted, so all of this is lost when the process ends.
 */
package autofill;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class PackageStore {

    public static final PackageStore INSTANCE = new PackageStore();
    public static final long SESSION_TTL_MS = 120000;
    public static final long PACKAGE_TTL_MS = 120000;
    public static final long PACKAGE_GUARD_MS = 10000;

    public static final ConcurrentHashMap<String, AutofillSession> sessions = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, SecondarySession> secondarySessions = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, PackageState> packageStates = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, Long> packageTimestamps = new ConcurrentHashMap<>();

    public static /* synthetic */ void putPackageState$default(PackageStore store, String packageName, String sessionId, boolean fillBlocked, String fillBlockMessage, String fillBlockDetail, int mask, Object unused) {
        // Default-argument bridge: bits 2, 4, 8 and 0x10 mark sessionId, fillBlocked,
        // fillBlockMessage and fillBlockDetail as omitted, giving null, false, null and null.
        store.putPackageState(packageName, (mask & 2) != 0 ? null : sessionId, (mask & 4) != 0 ? false : fillBlocked, (mask & 8) != 0 ? null : fillBlockMessage, (mask & 0x10) != 0 ? null : fillBlockDetail);
    }

    /**
     * Drops sessions that are older than the session TTL.
     */
    public final void evictExpired() {
        final long now = System.currentTimeMillis();
        Set<Map.Entry<String, AutofillSession>> entries = sessions.entrySet();
        // The comparison is strict, so a session exactly 120000 ms old survives and one 120001 ms
        // old is removed.
        CollectionsKt.removeAll(entries, entry -> now - entry.getValue().getCreatedAt() > SESSION_TTL_MS);
    }

    public final void forgetPackageTime(String packageName) {
        packageTimestamps.remove(packageName);
    }

    /**
     * Read-once: a live state is returned and removed, an expired one is dropped inside
     * getPackageState, so a second call returns null.
     */
    public final PackageState takePackageState(String packageName) {
        PackageState packageState = getPackageState(packageName);
        if (packageState == null) {
            return null;
        }
        packageStates.remove(packageName);
        return packageState;
    }

    public final AutofillSession getSession(String sessionId) {
        evictExpired();
        return sessions.get(sessionId);
    }

    public final SecondarySession getSecondarySession(String sessionId) {
        return secondarySessions.get(sessionId);
    }

    public final boolean isPackageRecent(String packageName) {
        if (StringsKt.isBlank(packageName)) {
            return false;
        }
        Long timestamp = packageTimestamps.get(packageName);
        if (timestamp == null) {
            return false;
        }
        long markedAt = timestamp.longValue();
        // Example: marked at 1000 ms and checked at 11000 ms gives 10000 and counts as recent; at
        // 11001 ms the mark is removed and false is returned.
        if (System.currentTimeMillis() - markedAt > PACKAGE_GUARD_MS) {
            packageTimestamps.remove(packageName);
            return false;
        }
        return true;
    }

    public final boolean hasPackageState(String packageName) {
        return getPackageState(packageName) != null;
    }

    public final void markPackage(String packageName) {
        if (StringsKt.isBlank(packageName)) {
            return;
        }
        // Marking again overwrites the time and restarts the ten-second window.
        packageTimestamps.put(packageName, System.currentTimeMillis());
    }

    public final void putPackageState(String packageName, String sessionId, boolean fillBlocked, String fillBlockMessage, String fillBlockDetail) {
        if (StringsKt.isBlank(packageName)) {
            return;
        }
        // A new state replaces any earlier one for the package, and its timestamp starts a fresh
        // two-minute life.
        packageStates.put(packageName, new PackageState(System.currentTimeMillis(), sessionId, fillBlocked, fillBlockMessage, fillBlockDetail));
    }

    public final PackageState getPackageState(String packageName) {
        if (StringsKt.isBlank(packageName)) {
            return null;
        }
        long now = System.currentTimeMillis();
        PackageState state = packageStates.get(packageName);
        if (state == null) {
            return null;
        }
        if (now - state.getTimestamp() > PACKAGE_TTL_MS) {
            packageStates.remove(packageName);
            return null;
        }
        return state;
    }

    public final void removeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public final void removeSecondarySession(String sessionId) {
        secondarySessions.remove(sessionId);
    }

    /**
     * Stores a copy of the session with a fresh timestamp.
     */
    public final AutofillSession saveSession(AutofillSession session) {
        // Mask 255 keeps the first eight properties from session and replaces only the timestamp,
        // so the copy overwrites any stored session with the same id.
        AutofillSession refreshed = AutofillSession.copy$default(session, null, null, null, null, null, null, false, false, System.currentTimeMillis(), 255, null);
        sessions.put(refreshed.getSessionId(), refreshed);
        return refreshed;
    }

    public final String putSession(AutofillSession session) {
        // Eviction runs first so expired sessions do not pile up between lookups.
        evictExpired();
        sessions.put(session.getSessionId(), session);
        return session.getSessionId();
    }

    public final String putSecondarySession(SecondarySession session) {
        secondarySessions.put(session.getSessionId(), session);
        return session.getSessionId();
    }
}
