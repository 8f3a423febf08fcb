/*
 * Derives an int key from the session and entry ids joined by a pipe.
 */
package autofill;

public final class SessionKeysKt {
    public static final int sessionEntryKey(String sessionId, String entryId) {
        return (sessionId + "|" + entryId).hashCode();
    }
}
