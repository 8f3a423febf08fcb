/*
 * Serializes work per preference-store name within this process. withPrefsLock fetches or creates
 * one lock object for the name, runs the block while holding it, and returns the block's result.
 * Blocks for different names never wait on each other, and lock objects are never removed from the
 * map.
 */
package autofill;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension({"SMAP\nSecurePrefsMutex.kt\nKotlin\n*S Kotlin\n*F\n+ 1 SecurePrefsMutex.kt\ncom/keymepass/android/autofill/SecurePrefsMutex\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,65:1\n1#2:66\n*E\n"})
public final class SecurePrefsMutex {

    @NotNull
    public static final SecurePrefsMutex INSTANCE = new SecurePrefsMutex();

    @NotNull
    public static final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<>();

    public final <T> T withPrefsLock(@NotNull String prefsName, @NotNull Function0<? extends T> block) {
        Intrinsics.checkNotNullParameter(prefsName, "prefsName");
        Intrinsics.checkNotNullParameter(block, "block");
        // computeIfAbsent creates at most one lock per name even when first calls race, so all
        // threads using a name synchronize on the same object; Java monitors are reentrant, so a
        // block may call withPrefsLock again for the same name.
        Object lock = locks.computeIfAbsent(prefsName, SecurePrefsMutex::newLock);
        Intrinsics.checkNotNullExpressionValue(lock, "computeIfAbsent(...)");
        synchronized (lock) {
            return block.invoke();
        }
    }

    public static final Object newLock(String prefsName) {
        Intrinsics.checkNotNullParameter(prefsName, "prefsName");
        return new Object();
    }
}
