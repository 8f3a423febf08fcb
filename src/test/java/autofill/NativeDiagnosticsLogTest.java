/*
 * Checks the diagnostics log, which keeps entries as JSON under ENTRIES_KEY in the PREFS_NAME
 * preferences. appendEntry adds a module, a message and an optional error, keeping the newest 50.
 * readEntries returns them oldest-first and clears the store.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeDiagnosticsLogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NativeDiagnosticsLog log = NativeDiagnosticsLog.INSTANCE;

    @Test
    public void newest50EntriesAreReadOnce() {
        for (int i = 0; i <= 50; i++) {
            // Mask 8 leaves the error argument at its default, so these 51 entries carry no error.
            NativeDiagnosticsLog.appendEntry$default(log, context, "fill", "m" + i, null, 8, null);
        }
        // This is the 52nd entry, so m0 and m1 are dropped and m2 becomes the oldest.
        log.appendEntry(context, "save", "failed", new IllegalStateException("boom"));
        List<Map<String, Object>> entries = log.readEntries(context);
        assertEquals(50, entries.size());
        assertEquals("m2", entries.get(0).get("message"));
        assertFalse(entries.get(0).containsKey("errorType"));
        Map<String, Object> last = entries.get(49);
        assertEquals("save", last.get("module"));
        // The error is stored as its class name and message, alongside an "at" timestamp.
        assertEquals(IllegalStateException.class.getName(), last.get("errorType"));
        assertEquals("boom", last.get("errorMessage"));
        assertTrue(last.containsKey("at"));
        // A second read is empty because the first read cleared the log.
        assertTrue(log.readEntries(context).isEmpty());
    }

    @Test
    public void unreadableStoreGivesNoEntries() {
        // The non-object element 1 is skipped, and the object next to it is still returned.
        context.getSharedPreferences(NativeDiagnosticsLog.PREFS_NAME, 0).edit().putString(NativeDiagnosticsLog.ENTRIES_KEY, "[1,{\"module\":\"m\"}]").commit();
        assertEquals(List.of(Map.of("module", "m")), log.readEntries(context));
        context.getSharedPreferences(NativeDiagnosticsLog.PREFS_NAME, 0).edit().putString(NativeDiagnosticsLog.ENTRIES_KEY, "not json").commit();
        // The unparseable store is replaced by a new array holding just this entry.
        log.appendEntry(context, "fill", "fresh", null);
        assertEquals(1, log.readEntries(context).size());
    }
}
