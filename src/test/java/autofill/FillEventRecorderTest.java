/*
 * Checks the fill recorder, which stores a JSON array of fill events under
 * flutter.autofill_fill_events in FlutterSharedPreferences. Repeated fills of one entry on the
 * same day raise fillCount on a single event, and the array keeps only the newest 100 events. A
 * blank entry id, or history that does not parse, leaves the stored value untouched.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FillEventRecorderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FillEventRecorder recorder = FillEventRecorder.instance;
    private final SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

    private JSONArray events() throws Exception {
        return new JSONArray(prefs.getString("flutter.autofill_fill_events", "[]"));
    }

    @Test
    public void fillsOfOneEntryOnOneDayAreCountedInOneEvent() throws Exception {
        // The id and domain are padded to show they are trimmed.
        recorder.recordFill(context, " e1 ", " example.com ", "com.example.app");
        // This second fill of e1 brings its count to 2. It also replaces the stored domain, and
        // its null domain becomes "".
        recorder.recordFill(context, "e1", null, null);
        recorder.recordFill(context, "e2", "shop.com", null);
        JSONArray events = events();
        assertEquals(2, events.length());
        JSONObject e1 = events.getJSONObject(0);
        assertEquals("e1", e1.getString("entryId"));
        assertEquals(2, e1.getInt("fillCount"));
        assertEquals("", e1.getString("domain"));
        // The expected date comes from the recorder itself, so the check does not depend on the
        // date format.
        assertEquals(recorder.currentDate(), e1.getString("countDate"));
        // A null package is stored as an empty string.
        assertEquals("", events.getJSONObject(1).getString("packageName"));
    }

    @Test
    public void onlyTheNewest100EventsAreKept() throws Exception {
        // 101 distinct entries are recorded, so e0, the oldest, is dropped.
        for (int i = 0; i <= 100; i++) {
            recorder.recordFill(context, "e" + i, null, null);
        }
        JSONArray events = events();
        assertEquals(100, events.length());
        assertEquals("e1", events.getJSONObject(0).getString("entryId"));
    }

    @Test
    public void blankEntriesAndUnreadableHistoryAreLeftAlone() {
        recorder.recordFill(context, "  ", "example.com", null);
        // Nothing at all is written for a blank id; the key stays absent.
        assertNull(prefs.getString("flutter.autofill_fill_events", null));
        // commit writes synchronously, so the recorder reads the broken value on its next call.
        prefs.edit().putString("flutter.autofill_fill_events", "{broken").commit();
        recorder.recordFill(context, "e1", null, null);
        // The unparseable history is not overwritten, and the fill is not recorded.
        assertEquals("{broken", prefs.getString("flutter.autofill_fill_events", null));
    }
}
