/*
 * Records when each package name was last marked and treats that mark as recent for two minutes.
 * Entries expire lazily: isRecent removes a stale entry when it finds one, and nothing else sweeps
 * the map. Marking also records the package in PackageStore, which isRegistered queries. forget
 * clears only the timestamp, not that stored state.
 */
package autofill;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 最近标记过的包名缓存，每项在有效期内视为最近；标记时同时登记到 {@link PackageStore}。
 */
public final class RecentPackageCache {

    /** 缓存项的存活 TTL（毫秒） */
    public static final long ttlMillis = 120_000L;

    @NotNull
    public static final RecentPackageCache INSTANCE = new RecentPackageCache();

    @NotNull
    public static final ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();

    public void forget(@NotNull String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        timestamps.remove(packageName);
    }

    public boolean isRecent(@NotNull String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        if (StringsKt.isBlank(packageName)) return false;
        Long lastSeen = timestamps.get(packageName);
        if (lastSeen == null) return false;
        long timeAgo = System.currentTimeMillis() - lastSeen;
        // Boundary example: marked at 1000 ms, a check at 121000 gives 120000 and is still recent;
        // at 121001 the entry is removed and false is returned.
        if (timeAgo > ttlMillis) {
            timestamps.remove(packageName);
            return false;
        }
        return true;
    }

    public void markRecent(@NotNull String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        if (StringsKt.isBlank(packageName)) return;
        timestamps.put(packageName, System.currentTimeMillis());
        // Besides the timestamp, the package name is handed to PackageStore through its
        // default-argument overload, and isRegistered later checks that store.
        PackageStore.putPackageState$default(PackageStore.INSTANCE, packageName, null, false, null, null, 30, null);
    }

    public boolean isRegistered(@NotNull String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        if (StringsKt.isBlank(packageName)) return false;
        return PackageStore.INSTANCE.hasPackageState(packageName);
    }
}
