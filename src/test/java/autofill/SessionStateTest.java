/*
 * Checks the in-memory autofill state. PackageStore keeps sessions for two minutes, package states
 * that are taken once and expire, and ten-second package marks. Alongside it are
 * RecentPackageCache, the single pending request in PendingRequestStore, and the round trip of a
 * session through Intent extras. The stores are static and outlive each test, so clear resets them
 * first.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.autofill.AutofillId;

import com.keymepass.android.autofill.PendingRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {
    private final PackageStore store = PackageStore.INSTANCE;

    @Before
    public void clear() {
        // These maps are static and keep state between tests in one JVM, so each test starts from
        // empty.
        PackageStore.sessions.clear();
        PackageStore.packageStates.clear();
        PackageStore.packageTimestamps.clear();
        RecentPackageCache.timestamps.clear();
        PendingRequestStore.INSTANCE.setPending(null);
    }

    private static AutofillSession session(String id, long createdAt) {
        // This builds a session with username id 1, password id 2, no new-password id, browseAll
        // false and generatePassword true.
        return new AutofillSession(id, new AutofillId(1), new AutofillId(2), null, "com.example.app", "example.com", false, true, createdAt);
    }

    @Test
    public void sessionIsKeptForTwoMinutes() {
        long now = System.currentTimeMillis();
        // putSession returns the session id. At 60 s old the session is still inside the
        // two-minute window.
        assertEquals("s1", store.putSession(session("s1", now - 60_000)));
        assertEquals("com.example.app", store.getSession("s1").getPackageName());
        // At 120.5 s old the session is past the two-minute limit, so the lookup gives null.
        store.putSession(session("old", now - 120_500));
        assertNull(store.getSession("old"));
        // saveSession restamps createdAt to the current time, so even a 5-minute-old session stays
        // readable.
        AutofillSession saved = store.saveSession(session("s2", now - 300_000));
        assertTrue(saved.getCreatedAt() >= now);
        assertEquals(new AutofillId(1), store.getSession("s2").getUsernameAutofillId());
        assertTrue(store.getSession("s2").isGeneratePassword());
    }

    @Test
    public void packageStateIsTakenOnceAndExpires() {
        store.putPackageState("com.example.app", "s1", true, "blocked", "detail");
        assertTrue(store.hasPackageState("com.example.app"));
        // The value true given above becomes fillBlocked, and take removes the state, so the
        // second take is null.
        assertTrue(store.takePackageState("com.example.app").fillBlocked);
        assertNull(store.takePackageState("com.example.app"));
        // The first constructor argument is the timestamp, set 120.5 s in the past here.
        PackageStore.packageStates.put("com.example.old", new PackageState(System.currentTimeMillis() - 120_500, null, false, null, null));
        assertFalse(store.hasPackageState("com.example.old"));
        // The expired state is removed by the check itself, not just hidden.
        assertTrue(PackageStore.packageStates.isEmpty());
    }

    @Test
    public void packageMarkLastsTenSeconds() {
        store.markPackage("com.example.app");
        assertTrue(store.isPackageRecent("com.example.app"));
        // 10.5 s exceeds the 10 s window.
        PackageStore.packageTimestamps.put("com.example.app", System.currentTimeMillis() - 10_500);
        assertFalse(store.isPackageRecent("com.example.app"));
        // A blank package is not marked.
        store.markPackage(" ");
        assertFalse(store.isPackageRecent(" "));
    }

    @Test
    public void recentPackageCacheMarksAndRegistersAPackage() {
        RecentPackageCache cache = RecentPackageCache.INSTANCE;
        // markRecent also registers a package state in PackageStore, with no session id.
        cache.markRecent("com.example.app");
        assertTrue(cache.isRecent("com.example.app"));
        assertTrue(cache.isRegistered("com.example.app"));
        assertNull(store.getPackageState("com.example.app").sessionId);
        // At 120.5 s old the mark has expired.
        RecentPackageCache.timestamps.put("com.example.app", System.currentTimeMillis() - 120_500);
        assertFalse(cache.isRecent("com.example.app"));
        assertFalse(cache.isRegistered("com.example.other"));
    }

    @Test
    public void pendingRequestIsPeekedTakenAndExpires() {
        PendingRequestStore pending = PendingRequestStore.INSTANCE;
        PendingRequest request = new PendingRequest(System.currentTimeMillis());
        pending.setPending(request);
        assertSame(request, pending.peek());
        assertSame(request, pending.take());
        assertNull(pending.take());
        // This request is 1 s past TIMEOUT_MS, so peek returns null.
        pending.setPending(new PendingRequest(System.currentTimeMillis() - PendingRequestStore.TIMEOUT_MS - 1000));
        assertNull(pending.peek());
        // The expired request is also cleared from the store, not just hidden by peek.
        assertNull(pending.getPending());
    }

    @Test
    public void sessionTravelsThroughAnIntent() {
        Intent intent = new Intent();
        // Every session field is written to extras and read back as an equal session.
        AutofillSessionIntent.INSTANCE.writeSession(intent, session("s1", 1234L));
        AutofillSession read = AutofillSessionIntent.INSTANCE.readSession(intent);
        assertNotNull(read);
        assertEquals("s1", read.getSessionId());
        assertEquals(new AutofillId(2), read.getPasswordAutofillId());
        assertNull(read.getNewPasswordAutofillId());
        assertEquals("example.com", read.getWebDomain());
        assertTrue(read.isGeneratePassword());
        assertFalse(read.isBrowseAll());
        assertEquals(1234L, read.getCreatedAt());

        // A blank session id makes readSession return null.
        intent.putExtra(AutofillSessionIntent.EXTRA_SESSION_ID, " ");
        assertNull(AutofillSessionIntent.INSTANCE.readSession(intent));
        intent.putExtra(AutofillSessionIntent.EXTRA_SESSION_ID, "s1");
        // An empty package name also gives null.
        intent.putExtra(AutofillSessionIntent.EXTRA_PACKAGE_NAME, "");
        assertNull(AutofillSessionIntent.INSTANCE.readSession(intent));
        intent.putExtra(AutofillSessionIntent.EXTRA_PACKAGE_NAME, "com.example.app");
        // Without the presence flag, the read fails even with a valid id and package.
        intent.removeExtra(AutofillSessionIntent.EXTRA_SESSION_PRESENT);
        assertNull(AutofillSessionIntent.INSTANCE.readSession(intent));
    }
}
