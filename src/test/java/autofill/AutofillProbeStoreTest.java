/*
 * Checks the probe store, which keeps a JSON array of probe events under EVENTS_KEY and a set of
 * dedup keys under DEDUP_KEY. Both live in the FlutterSharedPreferences file. probe records one
 * fixed probe for a package and date, and events parses the raw array back. The tests cover one
 * event per package per day, the 50-event cap and how a later delivery result is attached.
 */
package autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutofillProbeStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AutofillProbeStore store = AutofillProbeStore.INSTANCE;
    /**
     * This opens the same preferences file the store writes to, so the tests can read the raw
     * JSON.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

    private void probe(String packageName, String date) {
        // The domain is padded with spaces to show it is trimmed before storage.
        store.recordProbe(context, packageName, true, " example.com ", 2, true, true, 1, true, false, false, date, false, null);
    }

    private JSONArray events() throws Exception {
        // With nothing stored yet, the "[]" default parses to an empty array.
        return new JSONArray(prefs.getString(AutofillProbeStore.EVENTS_KEY, "[]"));
    }

    @Test
    public void oneProbeEventPerPackageAndDay() throws Exception {
        // The two calls differ only in case, so the package is lower-cased before dedup and the
        // second call adds no event.
        probe("Com.Android.Chrome", "2026-12-01");
        probe("com.android.chrome", "2026-12-01");
        // This probe is on a new date, so it adds the second event. Mask 0x3000 defaults two
        // arguments: the assertions show vaultLocked ends false and no matchFailReason is written,
        // even though true and "other" were passed.
        AutofillProbeStore.recordProbeWithDefaults(store, context, "com.android.chrome", false, null, 0, false, false, 0, false, false, true, "2026-12-02", true, "other", 0x3000, null);
        JSONArray events = events();
        assertEquals(2, events.length());
        JSONObject first = events.getJSONObject(0);
        assertEquals("com.android.chrome", first.getString("pkg"));
        assertEquals("example.com", first.getString("domain"));
        assertFalse(events.getJSONObject(1).has("matchFailReason"));
        assertFalse(events.getJSONObject(1).getBoolean("vaultLocked"));
        // The set holds only the latest day's key, in pkg@date form; the key for 2026-12-01 is
        // gone.
        assertEquals(Set.of("com.android.chrome@2026-12-02"), prefs.getStringSet(AutofillProbeStore.DEDUP_KEY, null));
    }

    @Test
    public void onlyTheNewest50ProbesAreKept() throws Exception {
        // This runs 51 probes (pkg0..pkg50) against a cap of 50.
        for (int i = 0; i <= 50; i++) {
            probe("pkg" + i, "2026-12-01");
        }
        JSONArray events = events();
        assertEquals(50, events.length());
        // The array is oldest-first, so dropping pkg0 leaves pkg1 at the front.
        assertEquals("pkg1", events.getJSONObject(0).getString("pkg"));
    }

    @Test
    public void deliveryMarksTheNewestProbeOfABrowser() throws Exception {
        probe("com.android.chrome", "2026-12-01");
        probe("com.example.app", "2026-12-01");
        // The package is trimmed and case-folded before it is matched against the stored probes.
        store.recordDelivery(context, " COM.ANDROID.CHROME ", AutofillProbeStore.DELIVERY_SENT_EMPTY, "2026-12-01");
        store.recordDelivery(context, "com.example.app", AutofillProbeStore.DELIVERY_SENT_EMPTY, "2026-12-01");
        JSONArray events = events();
        // DELIVERY_SENT_EMPTY is stored as the text "sent_empty" on the chrome probe. The app
        // probe at index 1 gets no result.
        assertEquals("sent_empty", events.getJSONObject(0).getString("deliveryResult"));
        assertFalse(events.getJSONObject(1).has("deliveryResult"));
    }
}
