package app.belrovo;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.keymepass.android.backgroundgrace.BackgroundGraceJobService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Token/deadline layer over BackgroundGraceJobService. The Dart side asks
 * for a hold with a token and a short reason; this class keeps an expedited
 * job scheduled for as long as any token is outstanding, releasing when the
 * last token is returned, or on a hard deadline if it is never released.
 */
public final class BackgroundGraceHandler {
    public static final String CHANNEL_NAME = "com.keyme.app/background_grace";
    public static final String LOG_TAG = "BackgroundGrace";

    // Id of the single grace job; only one of these exists at a time.
    public static final int JOB_ID = 1263354439;

    // Hard deadline after which a hold is released even if tokens remain.
    public static final long HOLD_DURATION_MS = 60_000L;

    /**
     * Single shared instance; every field is static, so all engines share one hold state.
     */
    public static final BackgroundGraceHandler instance = new BackgroundGraceHandler();

    /** The engine's app Context, stashed on attach. Null until
     * the first engine attaches. */
    public static Context appContext;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered set; holding the same token twice still needs only one release.
     */
    public static final Set<String> tokens = new LinkedHashSet<>();

    /**
     * True only after a successful schedule, until release() runs.
     */
    public static boolean holding = false;
    public static long heldSinceMs = 0L;
    public static String holdReason = "";

    /**
     * Set only between onJobStarted and release or onJobStopped.
     */
    public static JobService activeService;
    public static JobParameters activeParams;

    /**
     * The deadline drops every outstanding token, not just the oldest.
     */
    public static final Runnable deadlineRunnable = () -> instance.release("deadline");


    // ========================================================
    // Lifecycle functions

    /**
     * Stores the app Context for scheduling and attaches the method channel.
     */
    public final void attach(Context context, BinaryMessenger messenger) {
        // Application context, so no Activity is kept alive by the static field.
        appContext = context.getApplicationContext();
        // A new engine means an empty token set; drop any stale hold.
        release("engine");
        new MethodChannel(messenger, CHANNEL_NAME).setMethodCallHandler((call, result) -> {
            handleMethodCall(call, result);
        });
    }

    /**
     * Called by BackgroundGraceJobService once the OS actually starts our
     * expedited job. Records the live service/params so release() can
     * finish the job cleanly.
     */
    public final boolean onJobStarted(JobService service, JobParameters params) {
        // Returning false tells JobScheduler there is no ongoing work for this job.
        if (!holding) {
            // Released while the job was queued -- end promptly.
            return false;
        }
        Log.i(LOG_TAG, "job started afterMs=" + (SystemClock.elapsedRealtime() - heldSinceMs));
        activeService = service;
        activeParams = params;
        return true;
    }

    /**
     * Called by BackgroundGraceJobService when the OS stops the job. Treat
     * as a release of whatever tokens the Dart side still believed were held.
     */
    public final void onJobStopped(JobParameters params) {
        // getStopReason() exists only from API 31; older devices log -1.
        Log.i(LOG_TAG, "stopped by system stopReason=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? params.getStopReason() : -1));
        // Cleared before release() so it cancels JOB_ID instead of calling jobFinished on a job
        // the OS already stopped.
        activeService = null;
        activeParams = null;
        release("system");
    }


    // ========================================================
    // Util functions

    private static void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "hold": {
                String token = call.argument("token");
                String reason = call.argument("reason");
                // A missing token becomes "", so all callers without a token share one entry.
                instance.hold(token != null ? token : "", reason != null ? reason : "");
                result.success(null);
                break;
            }
            case "release": {
                String token = call.argument("token");
                // Unknown tokens are a no-op and never end the hold.
                instance.releaseToken(token != null ? token : "");
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    public final void hold(String token, String reason) {
        // The token is recorded even when no job gets scheduled, so a later release still finds
        // it.
        tokens.add(token);
        scheduleJob(reason);
    }

    public final void releaseToken(String token) {
        // The hold ends only when the last outstanding token is removed.
        if (tokens.remove(token)) {
            if (tokens.isEmpty()) {
                release("released");
            }
        }
    }

    public final void scheduleJob(String reason) {
        // Later holds join the running one; they neither reschedule nor extend the deadline, and
        // their reason is not kept.
        if (holding) {
            return;
        }
        // setExpedited() needs Android 12 (API 31); older devices get no hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        Context context = appContext;
        if (context == null) {
            return;
        }
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        JobInfo info = new JobInfo.Builder(JOB_ID, new ComponentName(context, BackgroundGraceJobService.class))
            .setExpedited(true)
            .setRequiredNetwork(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build())
            .build();
        // Starts as failure so a thrown schedule() falls into the failure branch.
        int result = JobScheduler.RESULT_FAILURE;
        try {
            result = scheduler.schedule(info);
        } catch (Exception e) {
            // Logged rather than rethrown so the method channel keeps working.
            Log.i(LOG_TAG, "schedule threw: " + e.getClass().getSimpleName());
        }
        if (result != JobScheduler.RESULT_SUCCESS) {
            // Best effort: log and leave the hold off.
            Log.i(LOG_TAG, "schedule failed reason=" + reason);
            return;
        }
        // State is set only after a successful schedule; the deadline counts from here, not from
        // job start.
        holding = true;
        heldSinceMs = SystemClock.elapsedRealtime();
        holdReason = reason;
        mainHandler.postDelayed(deadlineRunnable, HOLD_DURATION_MS);
        Log.i(LOG_TAG, "scheduled reason=" + reason);
    }

    public final void release(String why) {
        // Tokens are cleared even when no hold is active.
        tokens.clear();
        // Removes a pending deadline so it cannot cut short a later hold.
        mainHandler.removeCallbacks(deadlineRunnable);
        if (!holding) {
            return;
        }
        holding = false;
        // Fields are cleared before jobFinished so a reentrant call finds no live job.
        JobService service = activeService;
        JobParameters params = activeParams;
        activeService = null;
        activeParams = null;
        if (service != null && params != null) {
            // false: the finished job is not rescheduled.
            service.jobFinished(params, false);
        } else {
            // Job not actually running (still pending/unstarted) -- just
            // cancel the scheduled JobInfo so it doesn't start later for
            // a hold we've already dropped.
            Context context = appContext;
            if (context != null) {
                JobScheduler scheduler = context.getSystemService(JobScheduler.class);
                if (scheduler != null) {
                    scheduler.cancel(JOB_ID);
                }
            }
        }
        Log.i(LOG_TAG, "released why=" + why + " reason=" + holdReason +
            " heldMs=" + (SystemClock.elapsedRealtime() - heldSinceMs));
    }
}
