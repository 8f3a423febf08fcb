/*
 * Exposes clipboard operations to Flutter over a method channel: writing text as a sensitive clip,
 * clearing the clipboard, and starting or ending the grace hold in `ClipboardGraceController`.
 * `register` initialises that controller with the context, then routes each call on the channel to
 * `onMethodCall`, which reads the arguments and reports a result. The write and clear operations
 * catch any exception and return false, so the Dart caller can fall back to its own handling.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.NotNull;

public final class SecureClipboardPlugin {

    @NotNull
    public static final SecureClipboardPlugin INSTANCE = new SecureClipboardPlugin();

    @NotNull
    public static final String CHANNEL = "com.keyme.app/secure_clipboard";

    @NotNull
    public static final String TAG = "SecureClipboard";

    @NotNull
    public static final String IS_SENSITIVE_EXTRA = "android.content.extra.IS_SENSITIVE";

    /**
     * Unknown methods get `notImplemented`. The two grace methods always reply null once they have
     * handed the request to the controller.
     */
    public static final void onMethodCall(Context context, MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        int seq = -1;
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "setSecureText": {
                String text = call.argument("text");
                // A missing text argument is reported as a `bad_args` error instead of writing
                // anything.
                if (text == null) {
                    result.error("bad_args", "setSecureText 需要 text 参数", null);
                    return;
                } else {
                    result.success(INSTANCE.setSecureText(context, text));
                    return;
                }
            }
            case "clearSensitive":
                result.success(INSTANCE.clearClipboard(context));
                return;
            case "releaseGrace":
                Integer seqRelease = call.argument("seq");
                // A missing seq is passed on as -1; `releaseIfCurrent` acts only if it equals the
                // current sequence.
                if (seqRelease != null) {
                    seq = seqRelease.intValue();
                }
                ClipboardGraceController.INSTANCE.releaseIfCurrent(seq);
                result.success(null);
                return;
            case "holdGrace":
                Integer seqArgument = call.argument("seq");
                int seqHold = seqArgument != null ? seqArgument.intValue() : -1;
                // Read as a `Number` so that both Integer and Long values from Dart work. A
                // missing value becomes 0, which `hold` then raises to its 1000 ms minimum.
                Number number = call.argument("holdMs");
                if (number == null) {
                    number = 0;
                }
                long holdMs = number.longValue();
                ClipboardGraceController.INSTANCE.hold(seqHold, holdMs);
                result.success(null);
                return;
            default:
                result.notImplemented();
                return;
        }
    }

    /**
     * Returns true once the clip has been cleared or overwritten. It returns false when no
     * `ClipboardManager` is available or when the call throws.
     */
    public final boolean clearClipboard(Context context) {
        try {
            Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Any other service type is treated as unavailable, which leads to a false result.
            ClipboardManager manager = (systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null);
            if (manager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                manager.clearPrimaryClip();
            } else {
                // Older releases cannot clear the clip, so overwrite it with an empty one.
                ClipData empty = buildSensitiveClip("");
                manager.setPrimaryClip(empty);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "清空失败，交给 Dart 回退: " + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * `init` runs before the handler is attached, so `appContext` is already set when the first
     * `holdGrace` arrives.
     */
    public final void register(@NotNull Context context, @NotNull BinaryMessenger messenger) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        ClipboardGraceController.INSTANCE.init(context);
        MethodChannel channel = new MethodChannel(messenger, CHANNEL);
        channel.setMethodCallHandler((call, result) -> onMethodCall(context, call, result));
    }

    public final ClipData buildSensitiveClip(String text) {
        // The clip gets an empty label; only the text is carried.
        ClipData clip = ClipData.newPlainText("", text);
        ClipDescription description = clip.getDescription();
        PersistableBundle extras = new PersistableBundle();
        // Flags the clip as sensitive so the system hides its preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
        } else {
            // This writes the same key string as the platform constant used in the other branch,
            // as a literal, for releases where that constant is not available.
            extras.putBoolean(IS_SENSITIVE_EXTRA, true);
        }
        description.setExtras(extras);
        Intrinsics.checkNotNull(clip);
        return clip;
    }

    public final boolean setSecureText(@NotNull Context context, @NotNull String text) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        try {
            Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipboardManager clipboardManager = (systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null);
            if (clipboardManager == null) {
                return false;
            }
            // The sensitive clip replaces whatever the clipboard held before.
            clipboardManager.setPrimaryClip(buildSensitiveClip(text));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "敏感写入失败，交给 Dart 回退: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
