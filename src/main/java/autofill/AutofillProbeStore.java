/*
 * Keeps a rolling log of autofill probe events as a JSON array string in FlutterSharedPreferences,
 * under keys with the "flutter." prefix that Flutter's shared_preferences plugin reads.
 * recordProbe writes at most one event per lowercased package and local date, guarded by a stored
 * set of dedup keys, and keeps only the newest 50 events. recordDelivery later tags the newest
 * matching event with a delivery result, and only for browser packages. Both methods parse the
 * whole array with parseEventArray, change it and write it back. Any exception is logged and
 * swallowed, so callers never see it.
 */
package autofill;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在 FlutterSharedPreferences 中记录 Autofill 探针事件，每个包名每天最多一条，队列最多保留 50 条。
 */
@SourceDebugExtension({"SMAP\nAutofillProbeStore.kt\nKotlin\n*S Kotlin\n*F\n+ 1 AutofillProbeStore.kt\ncom/keymepass/android/autofill/AutofillProbeStore\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,275:1\n1#2:276\n865#3,2:277\n*S KotlinDebug\n*F\n+ 1 AutofillProbeStore.kt\ncom/keymepass/android/autofill/AutofillProbeStore\n*L\n142#1:277,2\n*E\n"})
public final class AutofillProbeStore {
    @NotNull
    public static final AutofillProbeStore INSTANCE = new AutofillProbeStore();
    @NotNull
    public static final String LOG_TAG = "AutofillProbe";
    @NotNull
    public static final String PREFS_NAME = "FlutterSharedPreferences";
    @NotNull
    public static final String EVENTS_KEY = "flutter.autofill_probe_events";
    @NotNull
    public static final String DEDUP_KEY = "flutter.autofill_probe_dedup";
    public static final int MAX_EVENTS = 50;
    // Written into every event under the key "cv".
    public static final int SCHEMA_VERSION = 1;

    @NotNull
    public static final String DELIVERY_SENT_WITH_CANDIDATES = "sent_with_candidates";

    @NotNull
    public static final String DELIVERY_SENT_EMPTY = "sent_empty";

    @NotNull
    public static final String DELIVERY_BUILD_FAILED = "build_failed";

    @NotNull
    public static final String DELIVERY_SENT = "sent";

    @NotNull
    public static final String DELIVERY_VAULT_LOCKED = "vault_locked";

    @NotNull
    public static final String REASON_DOMAIN_PARSE_FAILED = "domain_parse_failed";

    @NotNull
    public static final String REASON_NO_ENTRY_FOR_DOMAIN = "no_entry_for_domain";

    @NotNull
    public static final String REASON_NO_FILLABLE_FIELD = "no_fillable_field";

    @NotNull
    public static final String REASON_DECRYPT_FAIL = "decrypt_fail";

    @NotNull
    public static final String REASON_OTHER = "other";

    // Holder of the deprecation annotation for DELIVERY_SENT.
    @kotlin.Deprecated(message = "\u8bed\u4e49\u4e0e sent_empty \u91cd\u53e0\uff0c\u6539\u7528 DELIVERY_SENT_WITH_CANDIDATES / DELIVERY_SENT_EMPTY")
    public static void deliverySentAnnotations() {
    }

    // Fills in vaultLocked and matchFailReason with their defaults where the mask bits are set.
    public static void recordProbeWithDefaults(AutofillProbeStore store, Context context, String packageName, boolean hasWebDomain, String domain, int editableCount, boolean hasUsername, boolean hasPassword, int matchedEntries, boolean datasetDelivered, boolean inlineSupported, boolean isCompat, String localDate, boolean vaultLocked, String matchFailReason, int mask, Object marker) {
        store.recordProbe(context, packageName, hasWebDomain, domain, editableCount, hasUsername, hasPassword, matchedEntries, datasetDelivered, inlineSupported, isCompat, localDate,
                (mask & 0x1000) != 0 ? false : vaultLocked, (mask & 0x2000) != 0 ? null : matchFailReason);
    }

    public final boolean isBrowserPackage(@Nullable String packageName) {
        // Delegates to the shared registry; recordDelivery uses it to skip non-browser packages.
        return BrowserPackageRegistry.INSTANCE.isBrowserPackage(packageName);
    }

    // Unparsable or blank input gives an empty array.
    public final JSONArray parseEventArray(String raw) {
        if (raw == null || StringsKt.isBlank(raw))
            return new JSONArray();
        try {
            // JSON that parses but is not an array also throws here and so yields an empty array.
            return new JSONArray(raw);
        } catch (Exception ignore) {
            return new JSONArray();
        }
    }

    public final void recordProbe(@NotNull Context context, @NotNull String packageName, boolean hasWebDomain, @Nullable String domain, int editableCount, boolean hasUsername, boolean hasPassword, int matchedEntries, boolean datasetDelivered, boolean inlineSupported, boolean isCompat, @NotNull String localDate, boolean vaultLocked, @Nullable String matchFailReason) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Lowercasing with Locale.ROOT keeps keys the same whatever the device language; the
            // package is not trimmed here.
            String lowerPackage = packageName.toLowerCase(Locale.ROOT);
            String dedupKey = lowerPackage + "@" + localDate;
            // The set returned by getStringSet must not be modified, so it is only read here and a
            // new set is built for writing.
            Set<String> dedupSet = prefs.getStringSet(DEDUP_KEY, SetsKt.emptySet());
            if (dedupSet == null) {
                dedupSet = SetsKt.emptySet();
            }
            // Example: package "Pkg.A" on date D gives key "pkg.a@D", so a second call for it on
            // the same day returns here without writing.
            if (dedupSet.contains(dedupKey))
                return;
            JSONObject event = new JSONObject();
            event.put("pkg", lowerPackage);
            event.put("hasWebDomain", hasWebDomain);
            String trimmedDomain;
            if (domain != null) {
                trimmedDomain = StringsKt.trim(domain).toString();
            } else {
                trimmedDomain = null;
            }
            // Surrounding whitespace is dropped from the domain, and a null domain is stored as
            // "".
            event.put("domain", trimmedDomain == null ? "" : trimmedDomain);
            event.put("editableCount", editableCount);
            event.put("hasUsername", hasUsername);
            event.put("hasPassword", hasPassword);
            event.put("matchedEntries", matchedEntries);
            event.put("datasetDelivered", datasetDelivered);
            event.put("inlineSupported", inlineSupported);
            event.put("isCompat", isCompat);
            event.put("date", localDate);
            event.put("vaultLocked", vaultLocked);
            // The key is left out entirely when the reason is null, so readers must treat it as
            // optional.
            if (matchFailReason != null) {
                event.put("matchFailReason", matchFailReason);
            }
            event.put("cv", SCHEMA_VERSION);
            String existingRaw = prefs.getString(EVENTS_KEY, null);
            JSONArray events = parseEventArray(existingRaw);
            // Stored data that is not empty but fails to parse is left untouched.
            if (existingRaw != null && !StringsKt.isBlank(existingRaw) && !Intrinsics.areEqual(StringsKt.trim(existingRaw).toString(), "[]") && events.length() == 0) {
                Log.w(LOG_TAG, "probe \u961f\u5217\u89e3\u6790\u5931\u8d25,\u653e\u5f03\u672c\u6b21\u5199\u5165\u4ee5\u514d\u8986\u76d6\u5386\u53f2\u6570\u636e");
                // This return comes before the dedup set is updated, so a later call on the same
                // day tries the write again.
                return;
            }
            events.put(event);
            // Example: 50 stored events plus the new one make 51, so start is 1 and indices 1 to
            // 50 are copied, dropping the oldest.
            if (events.length() > MAX_EVENTS) {
                int start = events.length() - MAX_EVENTS;
                JSONArray keptEvents = new JSONArray();
                int end = events.length();
                for (int i = start; i < end; i++) {
                    keptEvents.put(events.get(i));
                }
                events = keptEvents;
            }
            // Only the dedup keys of the current day are kept.
            String dateSuffix = "@" + localDate;
            // Example: recording for day D keeps "x@D" and drops "y@E", so the set only grows
            // within one day.
            Set<String> keptKeys = new HashSet<>();
            for (String key : dedupSet) {
                if (key.endsWith(dateSuffix)) {
                    keptKeys.add(key);
                }
            }
            keptKeys.add(dedupKey);
            // Events and the dedup set are written in one edit, and apply saves it to disk
            // asynchronously.
            prefs.edit().putString(EVENTS_KEY, events.toString()).putStringSet(DEDUP_KEY, keptKeys).apply();
            Log.i(LOG_TAG, "record probe pkg=" + lowerPackage + " hasWebDomain=" + hasWebDomain + " editable=" + editableCount + " hasUser=" + hasUsername + " hasPwd=" + hasPassword + " matched=" + matchedEntries + " delivered=" + datasetDelivered + " inline=" + inlineSupported + " compat=" + isCompat);
        } catch (Exception e) {
            Log.w(LOG_TAG, "record probe failed: " + e.getMessage());
        }
    }

    // Marks the newest event of the package and day with the delivery result.
    public final void recordDelivery(@NotNull Context context, @Nullable String packageName, @NotNull String result, @NotNull String localDate) {
        String normalized;
        if (packageName != null) {
            // Unlike in recordProbe, the package is trimmed as well as lowercased before matching.
            normalized = StringsKt.trim(packageName).toString().toLowerCase(Locale.ROOT);
        } else {
            normalized = null;
        }
        if (normalized == null) {
            normalized = "";
        }
        if (normalized.length() == 0)
            return;
        // A delivery for a non-browser package is ignored, even if an event exists for that
        // package.
        if (!isBrowserPackage(normalized)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String existingRaw = prefs.getString(EVENTS_KEY, null);
            if (existingRaw == null || StringsKt.isBlank(existingRaw))
                return;
            JSONArray events = parseEventArray(existingRaw);
            if (events.length() == 0)
                return;
            // Scanning from the end finds the newest event first. Only that event is updated, and
            // any earlier result on it is overwritten. With no match the loop ends and nothing is
            // written.
            for (int idx = events.length() - 1; -1 < idx; idx--) {
                JSONObject jSONObject = events.optJSONObject(idx);
                // optString gives "" for a missing key, so an event without pkg never matches the
                // non-empty package here.
                if (jSONObject != null && Intrinsics.areEqual(jSONObject.optString("pkg"), normalized) && Intrinsics.areEqual(jSONObject.optString("date"), localDate)) {
                    jSONObject.put("deliveryResult", result);
                    prefs.edit().putString(EVENTS_KEY, events.toString()).apply();
                    Log.i(LOG_TAG, "record delivery pkg=" + normalized + " result=" + result);
                    return;
                }
            }
        } catch (Exception updateError) {
            Log.w(LOG_TAG, "record delivery failed: " + updateError.getMessage());
        }
    }
}
