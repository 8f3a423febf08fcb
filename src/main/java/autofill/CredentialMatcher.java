package autofill;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the entries that {@link FillEventRecorder} recorded for a package, or for a host's
 * registrable domain.
 */
public final class CredentialMatcher {

    @NotNull
    public static final CredentialMatcher INSTANCE = new CredentialMatcher();

    /**
     * Ids of the recorded entries whose package is packageName or whose domain has the host's
     * registrable domain, each id once, in recorded order. A browser's package stands for every
     * site it shows, so there only the domain counts.
     */
    @NotNull
    public final List<String> findMatchingEntries(@NotNull Context context, @NotNull String packageName, @Nullable String host) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        String raw = context.getSharedPreferences(FillEventRecorder.PREFS_NAME, Context.MODE_PRIVATE).getString(FillEventRecorder.EVENTS_KEY, null);
        JSONArray events = FillEventRecorder.instance.parseEvents(raw);
        String domain = registrableDomain(host);
        boolean browser = BrowserPackageRegistry.INSTANCE.isBrowserPackage(packageName);
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0, n = events.length(); i < n; i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null) continue;
            String entryId = event.optString("entryId");
            if (entryId.length() == 0) continue;
            String eventPackage = event.optString("packageName");
            boolean samePackage = !browser && eventPackage.length() != 0 && Intrinsics.areEqual(eventPackage, packageName);
            boolean sameDomain = domain != null && Intrinsics.areEqual(registrableDomain(event.optString("domain")), domain);
            if (samePackage || sameDomain) {
                ids.add(entryId);
            }
        }
        return new ArrayList<>(ids);
    }

    @Nullable
    public final String registrableDomain(@Nullable String host) {
        if (host == null || StringsKt.isBlank(host)) {
            return null;
        }
        PublicSuffixList list = PublicSuffixList.INSTANCE;
        return list.getRegistrableDomain(list.toAsciiHost(StringsKt.trim(host).toString().toLowerCase(Locale.ROOT)));
    }
}
