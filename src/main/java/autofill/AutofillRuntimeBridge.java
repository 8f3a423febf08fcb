/*
 * Keeps a DEK byte array in process memory for a limited session and lets Dart code set or clear
 * it over a Flutter method channel. registerChannel routes calls on CHANNEL_NAME through
 * handleMethodCall to onMethodCall, which stores a copy of the bytes through storeDek or wipes the
 * cache. Readers call hasValidDek or getDek, and both check the session age and wipe an expired
 * key on the spot. The key and its start time live in static volatile fields, and storeDek,
 * setDek, clearDekLocked, getDek and hasValidDek are synchronized on INSTANCE.
 */
package autofill;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension({"SMAP\nAutofillRuntimeBridge.kt\nKotlin\n*S Kotlin\n*F\n+ 1 AutofillRuntimeBridge.kt\ncom/keymepass/android/autofill/AutofillRuntimeBridge\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,127:1\n1#2:128\n*E\n"})
public final class AutofillRuntimeBridge {

    @NotNull
    public static final String TAG = "AutofillRuntimeBridge";

    @NotNull
    public static final String CHANNEL_NAME = "com.keyme.app/autofill_runtime";

    // 900000 ms is 15 minutes, counted from the most recent storeDek call, so each new key
    // restarts the window.
    public static final long SESSION_TIMEOUT_MS = 900000;

    @Nullable
    public static volatile byte[] dek;

    // Zero means no session: isSessionExpired treats it as expired, and wipeDek resets it to zero
    // together with the key.
    public static volatile long sessionStartedAt;

    @NotNull
    public static final AutofillRuntimeBridge INSTANCE = new AutofillRuntimeBridge();

    // Synchronized wrapper around wipeDek for callers that do not already hold the INSTANCE lock.
    public final synchronized void clearDekLocked() {
        wipeDek();
    }

    // 置 null 之前清空数组，防内存残留。
    public final void wipeDek() {
        byte[] bytes = dek;
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
        dek = null;
        sessionStartedAt = 0L;
    }

    // 返回 DEK 防御性副本。
    @Nullable
    public final synchronized byte[] getDek() {
        byte[] current = dek;
        if (current == null || current.length == 0) {
            return null;
        }
        if (isSessionExpired()) {
            Log.i(TAG, "DEK session expired, clearing");
            wipeDek();
            return null;
        }
        // Callers get a copy, so changing or zeroing it leaves the cached key intact, and a later
        // wipeDek cannot zero bytes a caller is still using.
        return Arrays.copyOf(current, current.length);
    }

    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (Intrinsics.areEqual(method, "setCachedDEK")) {
            // A missing or empty "bytes" argument clears the cache instead of storing an empty
            // key; both paths report true back to Dart.
            byte[] bytes = call.argument("bytes");
            if (bytes == null || bytes.length == 0) {
                clearDekLocked();
            } else {
                storeDek(bytes);
            }
            result.success(true);
        } else if (Intrinsics.areEqual(method, "clearCachedDEK")) {
            clearDekLocked();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    // Same expiry check as getDek, but answers without handing out the key.
    public final synchronized boolean hasValidDek() {
        byte[] current = dek;
        if (current == null || current.length == 0) {
            return false;
        }
        if (isSessionExpired()) {
            Log.i(TAG, "DEK session expired, clearing");
            wipeDek();
            return false;
        }
        return true;
    }

    // 未记录会话开始时间视为已过期。
    public final boolean isSessionExpired() {
        if (sessionStartedAt == 0) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - sessionStartedAt;
        // The comparison is strict, so a key is still valid at exactly 900000 ms of age and
        // expires at 900001 ms.
        return elapsed > SESSION_TIMEOUT_MS;
    }

    public final void registerChannel(@NotNull BinaryMessenger binaryMessenger) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        MethodChannel channel = new MethodChannel(binaryMessenger, CHANNEL_NAME);
        // The handler delegates to the singleton, so every channel registered here acts on the one
        // static key.
        channel.setMethodCallHandler((call, result) -> AutofillRuntimeBridge.handleMethodCall(call, result));
    }

    public final synchronized void storeDek(byte[] bytes) {
        // Zeroes any previous key first, then keeps a private copy so the caller can wipe its own
        // array, and restarts the session clock.
        clearDekLocked();
        dek = Arrays.copyOf(bytes, bytes.length);
        sessionStartedAt = System.currentTimeMillis();
    }

    public final synchronized void setDek(@NotNull byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        storeDek(bytes);
    }

    public static final void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        INSTANCE.onMethodCall(call, result);
    }
}
