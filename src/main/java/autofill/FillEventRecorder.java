/*
 * Each recordFill call reads the string stored under EVENTS_KEY, parses it into a JSON array, and
 * rebuilds the list with the new event last. It then writes the whole string back with apply. Any
 * exception is logged and swallowed, so callers never see a failure.
 */
package autofill;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把自动填充成功事件写到 Flutter 使用的 SharedPreferences 文件中的 JSON 数组，
 * 同一天同一 entryId 合并为一条并累加 fillCount，最多保留最近 100 条。
 */
public final class FillEventRecorder {

    @NotNull
    public static final String TAG = "AutofillFillEvent";
    @NotNull
    public static final String PREFS_NAME = "FlutterSharedPreferences";
    /** Flutter shared_preferences 插件在 key 前加 `flutter.` 前缀 */
    @NotNull
    public static final String EVENTS_KEY = "flutter.autofill_fill_events";
    /**
     * The cap is applied after the new event is added, so the oldest entries are dropped first.
     */
    public static final int MAX_EVENTS = 100;
    @NotNull
    public static final FillEventRecorder instance = new FillEventRecorder();

    private FillEventRecorder() {
    }

    /**
     * 记录一次填充事件。
     *
     * @param context     用于读写 SharedPreferences
     * @param entryId     必填，去空白后为空则不记录
     * @param webDomain   填充时所在页面的域名，无则写 ""
     * @param packageName 填充时所在应用的包名，无则写 ""
     */
    public final void recordFill(@NotNull Context context, @Nullable String entryId, @Nullable String webDomain, @Nullable String packageName) {
        // A null or whitespace-only entryId is treated as empty, and nothing is written.
        String validEntryId = entryId != null ? StringsKt.trim(entryId).toString() : null;
        if (validEntryId == null) validEntryId = "";
        if (validEntryId.length() == 0) {
            return;
        }
        SharedPreferences sharedPrefs;
        String jsonStr;
        try {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // key 不存在时按空数组起步；已有内容却解析不出任何事件时放弃写入，以免覆盖历史数据
            jsonStr = sharedPrefs.getString(EVENTS_KEY, null);
            JSONArray events = parseEvents(jsonStr);
            // For example, a stored "{bad" or "[ ]" parses to zero events but is not exactly "[]",
            // so the call returns without writing.
            if (jsonStr != null && !StringsKt.isBlank(jsonStr) && !Intrinsics.areEqual(StringsKt.trim(jsonStr).toString(), "[]") && events.length() == 0) {
                Log.w(TAG, "fill events 队列解析失败,放弃本次写入以免覆盖历史数据");
                return;
            }
            String today = currentDate();
            // 同日同 entryId 合并为一条并累加 fillCount
            JSONArray kept = new JSONArray();
            int prevCount = 0;
            // A matching event is removed and its fillCount carried over; if several match, the
            // last one's count wins. Entries that are not JSON objects are dropped from the
            // rewritten array.
            for (int i = 0, n = events.length(); i < n; i++) {
                JSONObject ev = events.optJSONObject(i);
                if (ev == null) continue;
                if (Intrinsics.areEqual(ev.optString("entryId"), validEntryId) && Intrinsics.areEqual(ev.optString("countDate"), today)) {
                    prevCount = ev.optInt("fillCount", 0);
                } else {
                    kept.put(ev);
                }
            }
            JSONObject event = new JSONObject();
            event.put("entryId", validEntryId);
            String cleanDomain = webDomain != null ? StringsKt.trim(webDomain).toString() : null;
            if (cleanDomain == null) cleanDomain = "";
            event.put("domain", cleanDomain);
            String cleanPackageName = packageName != null ? StringsKt.trim(packageName).toString() : null;
            if (cleanPackageName == null) cleanPackageName = "";
            event.put("packageName", cleanPackageName);
            // Epoch milliseconds of this fill, so a merged event shows the time of its latest
            // fill.
            event.put("timestamp", System.currentTimeMillis());
            event.put("fillCount", prevCount + 1);
            // countDate 为本地日历日
            event.put("countDate", today);
            // The new or merged event goes last, which makes it the newest and keeps it through
            // trimming.
            kept.put(event);
            if (kept.length() > MAX_EVENTS) {
                // For example, 101 entries give start 1, dropping only the oldest entry at index
                // 0.
                int start = kept.length() - MAX_EVENTS;
                JSONArray trimmed = new JSONArray();
                for (int i = start, n = kept.length(); i < n; i++) {
                    trimmed.put(kept.get(i));
                }
                kept = trimmed;
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            sharedPrefs.edit().putString(EVENTS_KEY, kept.toString()).apply();
            Log.i(TAG, "record fill event entryId=" + validEntryId + " hasDomain=" + (webDomain != null && !StringsKt.isBlank(webDomain)));
        } catch (Exception e) {
            Log.w(TAG, "record fill event failed: " + e.getMessage());
        }
    }

    /** 当前本地日期，格式 yyyy-MM-dd。 */
    public final String currentDate() {
        // Calendar.MONTH is zero-based, hence the +1; Locale.ROOT keeps the digits ASCII.
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        return String.format(Locale.ROOT, "%04d-%02d-%02d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Null, blank and unparsable input all give an empty array, so the result alone cannot tell
     * corruption from an empty list; recordFill checks the raw string for that.
     */
    public final JSONArray parseEvents(String existing) {
        if (existing == null || StringsKt.isBlank(existing)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(existing);
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }
}
