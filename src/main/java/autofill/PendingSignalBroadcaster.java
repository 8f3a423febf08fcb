/*
 * Tells listeners inside the same app that pending state has changed, by sending a broadcast with
 * a fixed action string.
 */
package autofill;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 在应用内广播 pending 变化通知。
 */
public final class PendingSignalBroadcaster {

    @NotNull
    public static final String TAG = "PendingSignal";
    @NotNull
    public static final String PENDING_CHANGED_ACTION = "com.keyme.app.PENDING_CHANGED";

    @NotNull
    public static final PendingSignalBroadcaster INSTANCE = new PendingSignalBroadcaster();

    /**
     * 向本应用发送 pending 变化广播；发送失败时只记录日志。
     */
    public void broadcastPendingChanged(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Intent intent = new Intent(PENDING_CHANGED_ACTION);
            // Setting the package limits delivery to receivers in this app's own package, so other
            // apps do not get the broadcast.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Failures never reach the caller, and a null exception message is logged as the text
            // "null".
            Log.i(TAG, "" + e.getMessage());
        }
    }
}
