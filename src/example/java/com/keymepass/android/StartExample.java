/*
 * Starts MainActivity under Robolectric so that its configureFlutterEngine stores the engine's
 * messenger in BinaryMessengerHolder, then acts as the Dart side. call sends each method on a
 * channel through that held messenger and prints how the handler answered, while job and clip
 * print the state the call left in the JobScheduler and the clipboard. The activity must be set up
 * before the first call, because call reads the messenger from the holder and the helpers read
 * system services from the activity. Each release or clear call follows the hold or set it undoes,
 * so the printed state shows both sides.
 */
package com.keymepass.android;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;

import app.belrovo.BackgroundGraceHandler;

import autofill.AutofillRuntimeBridge;
import autofill.BinaryMessengerHolder;

import clipboard.ClipboardGraceController;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: launches MainActivity and, as the Dart side, calls each
 * channel, printing the handlers' replies and the state each call changed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Set in start and read by job and clip to reach the JobScheduler and the ClipboardManager.
     */
    private MainActivity activity;

    @Test
    public void start() {
        // setup() takes the activity through creation, where the Flutter embedding calls
        // configureFlutterEngine; the next line prints true only if that stored a messenger.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started; messenger held: " + (BinaryMessengerHolder.INSTANCE.getBinaryMessenger() != null));

        call(BackgroundGraceHandler.CHANNEL_NAME, "hold", "token", "t1", "reason", "upload");
        System.out.println("  background grace job: " + job(BackgroundGraceHandler.JOB_ID));
        call(BackgroundGraceHandler.CHANNEL_NAME, "release", "token", "t1");
        System.out.println("  background grace job: " + job(BackgroundGraceHandler.JOB_ID));

        call("com.keyme.app/secure_clipboard", "setSecureText", "text", "s3cret");
        System.out.println("  clip: " + clip());
        // No arguments are given, so the map sent is empty and the reply shows how the handler
        // treats a missing text.
        call("com.keyme.app/secure_clipboard", "setSecureText");
        call("com.keyme.app/secure_clipboard", "clearSensitive");
        System.out.println("  clip: " + clip());
        // seq and holdMs go as boxed Integers; currentSeq is printed to show which sequence the
        // controller kept.
        call("com.keyme.app/secure_clipboard", "holdGrace", "seq", 7, "holdMs", 45000);
        System.out.println("  clipboard grace job: " + job(ClipboardGraceController.JOB_ID) + " seq=" + ClipboardGraceController.currentSeq);
        call("com.keyme.app/secure_clipboard", "releaseGrace", "seq", 7);
        System.out.println("  clipboard grace job: " + job(ClipboardGraceController.JOB_ID));

        call(AutofillRuntimeBridge.CHANNEL_NAME, "setCachedDEK", "bytes", new byte[]{1, 2, 3, 4});
        // Arrays.toString gives "null" when getDek returns null.
        System.out.println("  cached key: " + Arrays.toString(AutofillRuntimeBridge.INSTANCE.getDek()));
        call(AutofillRuntimeBridge.CHANNEL_NAME, "clearCachedDEK");
        System.out.println("  cached key: " + Arrays.toString(AutofillRuntimeBridge.INSTANCE.getDek()));
    }

    /**
     * keysAndValues alternates String keys and values, so ("seq", 7, "holdMs", 45000) becomes a
     * map of seq to 7 and holdMs to 45000. An odd count throws ArrayIndexOutOfBoundsException at i
     * + 1, and a non-String key throws ClassCastException.
     */
    private void call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Built before sending so that every reply line names the channel, method and arguments it
        // answers.
        String label = channel + " " + method + " " + args;
        BinaryMessengerHolder.INSTANCE.getBinaryMessenger().send(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(label + " -> success(" + result + ")");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(label + " -> error(" + errorCode + ", " + errorMessage + ")");
            }

            @Override
            public void notImplemented() {
                System.out.println(label + " -> notImplemented");
            }
        });
    }

    private String job(int id) {
        // getPendingJob gives null when no job with this id is pending, which prints as none.
        JobInfo info = activity.getSystemService(JobScheduler.class).getPendingJob(id);
        return info == null ? "none" : "scheduled " + info.getService().getClassName() + " expedited=" + info.isExpedited();
    }

    private String clip() {
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        if (clip == null) {
            return "empty";
        }
        // Reads only the first item; getBoolean yields false when the sensitive-content extra is
        // absent.
        return "\"" + clip.getItemAt(0).getText() + "\" sensitive=" + clip.getDescription().getExtras().getBoolean("android.content.extra.IS_SENSITIVE");
    }
}
