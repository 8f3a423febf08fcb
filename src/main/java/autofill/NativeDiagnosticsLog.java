/*
 * Keeps a small persistent log of diagnostic events in SharedPreferences so they can be collected
 * later. appendEntry first writes each event to Logcat, then turns it into a JSON object and
 * appends it to a JSON array stored under one key, keeping only the newest fifty. readEntries
 * drains that array once: it removes the stored string and returns each object as an ordered map.
 * The singleton holds no state of its own, so appends and reads meet only through the stored
 * string in the preferences file.
 */
package autofill;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeDiagnosticsLog {

    public static final NativeDiagnosticsLog INSTANCE = new NativeDiagnosticsLog();

    public static final String TAG = "NativeDiagLog";

    public static final String PREFS_NAME = "native_diagnostics_log";

    public static final String ENTRIES_KEY = "entries_v1";
    /**
     * Upper bound on retained entries.
     */
    public static final int MAX_ENTRIES = 50;

    /**
     * Default-argument bridge for appendEntry: bit 8 of mask marks the fourth argument as omitted,
     * so error becomes null, and unused is ignored.
     */
    public static /* synthetic */ void appendEntry$default(NativeDiagnosticsLog log, Context context, String module, String message, Throwable error, int mask, Object unused) {
        if ((mask & 8) != 0) {
            error = null;
        }
        log.appendEntry(context, module, message, error);
    }

    /**
     * Returns the stored entries and clears them from storage.
     */
    public final List<Map<String, Object>> readEntries(Context context) {
        try {
            // The application context is used so every caller reaches the same preferences file.
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String string = sharedPreferences.getString(ENTRIES_KEY, null);
            if (string == null) {
                return CollectionsKt.emptyList();
            }
            // Storage is cleared before parsing, so each stored batch is returned at most once; if
            // the array itself cannot be parsed, the outer catch returns an empty list and the
            // batch is already gone.
            sharedPreferences.edit().remove(ENTRIES_KEY).apply();
            JSONArray jSONArray = new JSONArray(string);
            int count = jSONArray.length();
            List<Map<String, Object>> arrayList = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                Map<String, Object> map;
                try {
                    // An element that is not an object throws here and only that element is
                    // dropped; the rest still load.
                    JSONObject jSONObject = jSONArray.getJSONObject(index);
                    Iterator<String> keys = jSONObject.keys();
                    // LinkedHashMap keeps the JSON key order, for example ts, module, message as
                    // written by appendEntry.
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        linkedHashMap.put(next, jSONObject.get(next));
                    }
                    map = linkedHashMap;
                } catch (Throwable parseError) {
                    // entries that cannot be read are skipped
                    map = null;
                }
                if (map != null) {
                    arrayList.add(map);
                }
            }
            return arrayList;
        } catch (Exception e) {
            Log.e(TAG, "读取原生诊断日志失败", e);
            return CollectionsKt.emptyList();
        }
    }

    public final void appendEntry(Context context, String module, String message, Throwable error) {
        if (error != null) {
            Log.e(TAG, "[" + module + "] " + message, error);
        } else {
            Log.e(TAG, "[" + module + "] " + message);
        }
        // Logcat output comes first so the event is visible even if storing it fails; any JSON or
        // storage error below is only logged.
        try {
            JSONObject entryObject = new JSONObject();
            entryObject.put("ts", System.currentTimeMillis());
            entryObject.put("module", module);
            entryObject.put("message", message);
            if (error != null) {
                entryObject.put("errorType", error.getClass().getName());
                String errorMessage = error.getMessage();
                if (errorMessage == null) {
                    errorMessage = "";
                }
                entryObject.put("errorMessage", errorMessage);
                // Only the top frame is kept to keep entries small; an empty stack trace leaves
                // the at key out.
                StackTraceElement[] stackTrace = error.getStackTrace();
                StackTraceElement firstFrame = ArraysKt.firstOrNull(stackTrace);
                if (firstFrame != null) {
                    entryObject.put("at", firstFrame.toString());
                }
            }
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String string = sharedPreferences.getString(ENTRIES_KEY, null);
            JSONArray entries;
            if (string != null) {
                JSONArray parsed;
                try {
                    // A stored string that does not parse is replaced by a new array, which
                    // discards the earlier entries.
                    parsed = new JSONArray(string);
                } catch (Throwable parseError) {
                    parsed = null;
                }
                entries = parsed == null ? new JSONArray() : parsed;
            } else {
                entries = new JSONArray();
            }
            entries.put(entryObject);
            // keep only the newest entries
            if (entries.length() > MAX_ENTRIES) {
                // With 51 entries the copy starts at index 1 and keeps indexes 1 to 50, dropping
                // only the oldest.
                JSONArray newest = new JSONArray();
                for (int index = entries.length() - MAX_ENTRIES; index < entries.length(); index++) {
                    newest.put(entries.get(index));
                }
                entries = newest;
            }
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so a following read sees the new array.
            sharedPreferences.edit().putString(ENTRIES_KEY, entries.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "记录原生诊断日志失败", e);
        }
    }
}
