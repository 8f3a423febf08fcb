/*
 * Launches MainActivity under Robolectric and drives its three platform channels as the Dart side
 * would, sending method calls through the engine's messenger and checking the replies, scheduled
 * jobs, clipboard contents and cached key. Background grace and clipboard grace each keep one job
 * pending while held and drop it on release, deadline or system stop. Deadlines are reached by
 * advancing the main looper's clock. The state being checked sits in static fields of the handler
 * classes, so each test starts from a freshly set-up activity and a cleared key.
 */
package com.keymepass.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;

import app.belrovo.BackgroundGraceHandler;

import autofill.AutofillRuntimeBridge;
import autofill.BinaryMessengerHolder;

import clipboard.ClipboardGraceController;

import com.keymepass.android.backgroundgrace.BackgroundGraceJobService;
import com.keymepass.android.clipboard.ClipboardGraceJobService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String GRACE = BackgroundGraceHandler.CHANNEL_NAME;
    private static final String CLIP = "com.keyme.app/secure_clipboard";
    private static final String RUNTIME = AutofillRuntimeBridge.CHANNEL_NAME;

    private MainActivity activity;

    @Before
    public void launch() {
        // setup() runs onCreate, which makes the engine and calls configureFlutterEngine, so the
        // channel handlers are registered before any test sends to them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The key cache lives on a static instance, so it is cleared here to keep a key from an
        // earlier test out of the next one.
        AutofillRuntimeBridge.INSTANCE.clearDekLocked();
    }

    // The reply as "success:<value>", "error:<code>" or "notImplemented".
    private Object call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come in key, value pairs, so an odd count fails on the missing value at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The anonymous Result cannot assign a local, so it writes into this one-slot array. The
        // read on return works because send hands the call straight to the handler; a handler that
        // never answers leaves null.
        Object[] reply = new Object[1];
        BinaryMessengerHolder.INSTANCE.getBinaryMessenger().send(channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = "success:" + result;
            }

            public void error(String code, String message, Object details) {
                reply[0] = "error:" + code;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    private boolean pending(int jobId) {
        // getPendingJob gives null when no job with that id is scheduled, so this reports whether
        // a hold is active.
        return activity.getSystemService(JobScheduler.class).getPendingJob(jobId) != null;
    }

    private static void idle(long ms) {
        // Advancing the paused main looper runs only the tasks due within that window, so a
        // deadline can be checked one millisecond before and at the moment it falls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startHandsTheEngineMessengerToEachChannel() {
        // Calls reach MainActivity's handlers only if the holder carries the engine's own
        // executor.
        assertSame(activity.getFlutterEngine().getDartExecutor(), BinaryMessengerHolder.INSTANCE.getBinaryMessenger());
        // Releasing a token or seq that was never held still answers success with a null value.
        assertEquals("success:null", call(GRACE, "release", "token", "none"));
        assertEquals("success:null", call(CLIP, "releaseGrace", "seq", 1));
        assertEquals("success:true", call(RUNTIME, "clearCachedDEK"));
        // A registered channel answers an unknown method with notImplemented.
        assertEquals("notImplemented", call(GRACE, "other"));
    }

    @Test
    public void backgroundGraceHoldsAJobUntilTheLastTokenReturns() {
        assertEquals("success:null", call(GRACE, "hold", "token", "a", "reason", "sync"));
        // Both holds share one job id, and the job stays until every held token is returned; a
        // release of an unknown token changes nothing.
        call(GRACE, "hold", "token", "b", "reason", "sync");
        assertTrue(pending(BackgroundGraceHandler.JOB_ID));
        call(GRACE, "release", "token", "a");
        call(GRACE, "release", "token", "unknown");
        assertTrue(pending(BackgroundGraceHandler.JOB_ID));
        call(GRACE, "release", "token", "b");
        assertFalse(pending(BackgroundGraceHandler.JOB_ID));
    }

    @Test
    public void backgroundGraceEndsAtTheDeadline() {
        call(GRACE, "hold", "token", "a", "reason", "sync");
        // One millisecond short of HOLD_DURATION_MS the job is still pending. At the full duration
        // the deadline cancels it and empties the token set.
        idle(BackgroundGraceHandler.HOLD_DURATION_MS - 1);
        assertTrue(pending(BackgroundGraceHandler.JOB_ID));
        idle(1);
        assertFalse(pending(BackgroundGraceHandler.JOB_ID));
        assertTrue(BackgroundGraceHandler.tokens.isEmpty());
    }

    @Test
    public void backgroundGraceServiceRunsTheJobUntilReleaseOrSystemStop() {
        BackgroundGraceJobService service = Robolectric.buildService(BackgroundGraceJobService.class).create().get();
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        // With nothing held the job reports no work. While held it reports ongoing work, and the
        // release then calls jobFinished.
        assertFalse(service.onStartJob(params));
        call(GRACE, "hold", "token", "a", "reason", "sync");
        assertTrue(service.onStartJob(params));
        call(GRACE, "release", "token", "a");
        assertTrue(shadowOf(service).getIsJobFinished());

        call(GRACE, "hold", "token", "b", "reason", "sync");
        assertTrue(service.onStartJob(params));
        // onStopJob answers false, so the job is not rescheduled, and the system stop drops the
        // hold and every token.
        assertFalse(service.onStopJob(params));
        assertFalse(BackgroundGraceHandler.holding);
        assertTrue(BackgroundGraceHandler.tokens.isEmpty());
    }

    @Test
    public void secureClipboardSetsASensitiveClipAndClearsIt() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("success:true", call(CLIP, "setSecureText", "text", "s3cret"));
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals("s3cret", clip.getItemAt(0).getText().toString());
        // The clip is marked through the IS_SENSITIVE extra on its description.
        assertTrue(clip.getDescription().getExtras().getBoolean("android.content.extra.IS_SENSITIVE"));
        assertEquals("success:true", call(CLIP, "clearSensitive"));
        assertNull(clipboard.getPrimaryClip());
        // A call with no text argument answers the bad_args error.
        assertEquals("error:bad_args", call(CLIP, "setSecureText"));
    }

    @Test
    public void clipboardGraceIsReleasedOnlyByTheCurrentSeq() {
        call(CLIP, "holdGrace", "seq", 7, "holdMs", 45000);
        assertTrue(pending(ClipboardGraceController.JOB_ID));
        call(CLIP, "holdGrace", "seq", 8, "holdMs", 45000);
        // Releasing seq 7 after seq 8 has taken the hold is ignored; only the latest seq ends it.
        call(CLIP, "releaseGrace", "seq", 7);
        assertTrue(pending(ClipboardGraceController.JOB_ID));
        call(CLIP, "releaseGrace", "seq", 8);
        assertFalse(pending(ClipboardGraceController.JOB_ID));
    }

    @Test
    public void clipboardGraceClampsTheHoldToOneTo130Seconds() {
        // 500 ms is raised to the 1000 ms floor: the job is pending at 999 ms and gone at 1000.
        call(CLIP, "holdGrace", "seq", 1, "holdMs", 500);
        idle(999);
        assertTrue(pending(ClipboardGraceController.JOB_ID));
        idle(1);
        assertFalse(pending(ClipboardGraceController.JOB_ID));

        // 200000 is passed as a long, where the earlier value was an int, so both boxed types are
        // read. It is cut down to MAX_HOLD_MS.
        call(CLIP, "holdGrace", "seq", 2, "holdMs", 200000L);
        idle(ClipboardGraceController.MAX_HOLD_MS - 1);
        assertTrue(pending(ClipboardGraceController.JOB_ID));
        idle(1);
        assertFalse(pending(ClipboardGraceController.JOB_ID));
    }

    @Test
    public void clipboardGraceServiceRunsTheJobUntilReleaseOrSystemStop() {
        ClipboardGraceJobService service = Robolectric.buildService(ClipboardGraceJobService.class).create().get();
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        assertFalse(service.onStartJob(params));
        call(CLIP, "holdGrace", "seq", 3, "holdMs", 45000);
        assertTrue(service.onStartJob(params));
        call(CLIP, "releaseGrace", "seq", 3);
        assertTrue(shadowOf(service).getIsJobFinished());

        call(CLIP, "holdGrace", "seq", 4, "holdMs", 45000);
        assertTrue(service.onStartJob(params));
        assertFalse(service.onStopJob(params));
        // After a system stop the controller is not held and currentSeq is reset to -1.
        assertFalse(ClipboardGraceController.held);
        assertEquals(-1, ClipboardGraceController.currentSeq);
    }

    @Test
    public void keyCacheKeepsACopyUntilCleared() {
        byte[] key = {1, 2, 3};
        assertEquals("success:true", call(RUNTIME, "setCachedDEK", "bytes", key));
        // Changing the caller's array after the call leaves the cached bytes unchanged, so the
        // cache keeps its own copy.
        key[0] = 9;
        assertArrayEquals(new byte[]{1, 2, 3}, AutofillRuntimeBridge.INSTANCE.getDek());
        assertTrue(AutofillRuntimeBridge.INSTANCE.hasValidDek());
        assertEquals("success:true", call(RUNTIME, "clearCachedDEK"));
        assertNull(AutofillRuntimeBridge.INSTANCE.getDek());
        call(RUNTIME, "setCachedDEK", "bytes", new byte[]{4});
        // An empty array replaces the one-byte key and leaves no valid key.
        call(RUNTIME, "setCachedDEK", "bytes", new byte[0]);
        assertFalse(AutofillRuntimeBridge.INSTANCE.hasValidDek());
    }

    @Test
    public void keyCacheExpiresAfter15Minutes() {
        call(RUNTIME, "setCachedDEK", "bytes", new byte[]{1});
        // The session is placed 60 s inside SESSION_TIMEOUT_MS, so the key is still returned.
        // Moving it back 61 s puts it 1 s past the timeout, and the validity check then also drops
        // the stored key.
        AutofillRuntimeBridge.sessionStartedAt = System.currentTimeMillis() - AutofillRuntimeBridge.SESSION_TIMEOUT_MS + 60_000;
        assertNotNull(AutofillRuntimeBridge.INSTANCE.getDek());
        AutofillRuntimeBridge.sessionStartedAt -= 61_000;
        assertFalse(AutofillRuntimeBridge.INSTANCE.hasValidDek());
        assertNull(AutofillRuntimeBridge.dek);
    }
}
