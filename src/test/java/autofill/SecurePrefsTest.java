/*
 * Checks the health counters kept in the secure_prefs_health preferences, and the per-name lock. A
 * generation starts at 0 and fail counts are stored as fail_count_<name>. Bumping a name's
 * generation removes the fail count of the generation being left, and generationBaseName builds
 * the name for a generation as <name>_g<n>.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecurePrefsHealth health = SecurePrefsHealth.INSTANCE;
    private final SharedPreferences prefs = context.getSharedPreferences("secure_prefs_health", 0);

    @Test
    public void generationsAndFailCountsAreCounted() {
        assertEquals(0, health.readGeneration(context, "vault"));
        assertEquals(1, health.incrementFailCount(context, "vault"));
        assertEquals(2, health.incrementFailCount(context, "vault"));
        assertEquals(1, health.incrementGeneration(context, "vault"));
        // Moving from generation 0 to 1 removes the fail count kept under the plain name.
        assertFalse(prefs.contains("fail_count_vault"));
        String current = health.generationBaseName("vault", health.readGeneration(context, "vault"));
        assertEquals("vault_g1", current);
        assertEquals(1, health.incrementFailCount(context, current));
        // Moving from generation 1 to 2 removes the count for vault_g1, as checked next.
        assertEquals(2, health.incrementGeneration(context, "vault"));
        assertFalse(prefs.contains("fail_count_vault_g1"));
        health.incrementFailCount(context, "other");
        health.clearFailCount(context, "other");
        // clearFailCount removes the key entirely rather than setting it to zero.
        assertFalse(prefs.contains("fail_count_other"));
    }

    @Test
    public void blocksRunUnderOneLockPerName() {
        // The lock object for a name is kept in the static locks map and reused for every later
        // call with that name.
        Object first = SecurePrefsMutex.INSTANCE.withPrefsLock("vault", () -> SecurePrefsMutex.locks.get("vault"));
        assertSame(first, SecurePrefsMutex.locks.get("vault"));
        // The block runs while holding that name's lock object, and a block for another name does
        // not hold it.
        assertTrue(SecurePrefsMutex.INSTANCE.withPrefsLock("vault", () -> Thread.holdsLock(first)));
        assertFalse(SecurePrefsMutex.INSTANCE.withPrefsLock("other", () -> Thread.holdsLock(first)));
    }
}
