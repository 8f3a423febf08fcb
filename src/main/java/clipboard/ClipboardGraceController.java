/*
 * Keeps the app process alive for a bounded grace period by scheduling an expedited JobScheduler
 * job, and finishes that job when the Dart side releases it, when a deadline fires, or when the
 * system stops it. All state is static and shared. `held` says a job has been scheduled,
 * `runningService` and `runningParams` are filled only once the job service reports that it
 * started, and `currentSeq` ties a release request to the latest hold. `hold` posts a main-thread
 * deadline and schedules the job only once, so later holds just move the deadline. `init` must run
 * first to set `appContext`; without it `hold` arms the deadline but schedules nothing.
 */
package clipboard;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.keymepass.android.clipboard.ClipboardGraceJobService;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClipboardGraceController {

    @NotNull
    public static final ClipboardGraceController INSTANCE = new ClipboardGraceController();

    @NotNull
    public static final String TAG = "ClipboardGrace";

    public static final int JOB_ID = 1263354690;

    public static final long MAX_HOLD_MS = 130000L;

    @Nullable
    public static Context appContext;
    @Nullable
    public static JobService runningService;
    @Nullable
    public static JobParameters runningParams;

    public static boolean held;
    /**
     * Taken from `elapsedRealtime` and used only to log how long a hold lasted.
     */
    public static long heldSinceMs;

    @NotNull
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no hold sequence is current; `hold` overwrites it, while `release` and a failed
     * schedule reset it.
     */
    public static int currentSeq = -1;

    @NotNull
    public static final Runnable deadlineRunnable = () -> onDeadline();

    public static final void onDeadline() {
        INSTANCE.release("deadline");
    }

    /**
     * Always cancels the deadline and clears the sequence, even when nothing is held, so a
     * leftover timer cannot fire later.
     */
    public final void release(String reason) {
        handler.removeCallbacks(deadlineRunnable);
        currentSeq = -1;
        if (!held) {
            return;
        }
        held = false;
        // The references are copied and the fields cleared before calling out, so the shared state
        // already reads as released.
        JobService service = runningService;
        JobParameters params = runningParams;
        runningService = null;
        runningParams = null;
        if (service != null && params != null) {
            // Passing false asks the system not to reschedule the finished job.
            service.jobFinished(params, false);
        } else {
            // The job has not started yet, so drop the pending one instead.
            Context context = appContext;
            if (context != null) {
                JobScheduler scheduler = context.getSystemService(JobScheduler.class);
                if (scheduler != null) {
                    scheduler.cancel(JOB_ID);
                }
            }
        }
        Log.i(TAG, "released why=" + reason + " heldMs=" + (SystemClock.elapsedRealtime() - heldSinceMs));
    }

    public final void hold(int seq, long holdMs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        currentSeq = seq;
        handler.removeCallbacks(deadlineRunnable);
        // The delay is clamped to 1000–130000 ms, so a `holdMs` of 0 becomes 1000 and 500000
        // becomes 130000.
        handler.postDelayed(deadlineRunnable, RangesKt.coerceIn(holdMs, 1000L, MAX_HOLD_MS));
        // A renewal only restarts the timer and updates the sequence; the job already scheduled
        // keeps running.
        if (held) {
            Log.i(TAG, "renewed seq=" + seq + " holdMs=" + holdMs);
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
        // An expedited job keeps the process alive while the grace period runs.
        ComponentName serviceComponent = new ComponentName(context, ClipboardGraceJobService.class);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceComponent).setExpedited(true).build();
        int scheduled = JobScheduler.RESULT_FAILURE;
        try {
            scheduled = scheduler.schedule(jobInfo);
        } catch (Exception e) {
            Log.i(TAG, "schedule threw: " + e.getClass().getSimpleName());
        }
        // Only RESULT_SUCCESS counts. A thrown exception leaves RESULT_FAILURE, so it is undone
        // like a refusal.
        if (scheduled != JobScheduler.RESULT_SUCCESS) {
            Log.i(TAG, "schedule failed seq=" + seq);
            handler.removeCallbacks(deadlineRunnable);
            currentSeq = -1;
            return;
        }
        // `held` is set only after a successful schedule, and `onJobStarted` checks it before
        // accepting the job.
        held = true;
        heldSinceMs = SystemClock.elapsedRealtime();
        Log.i(TAG, "scheduled seq=" + seq + " holdMs=" + holdMs);
    }

    public final void init(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        appContext = context.getApplicationContext();
        // Clears any hold left over in the shared static state.
        release("engine");
    }

    public final boolean onJobStarted(@NotNull JobService service, @NotNull JobParameters params) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(params, "params");
        // A job that starts with no hold in place returns false, so the system treats it as having
        // no work.
        if (!held) {
            return false;
        }
        Log.i(TAG, "job started afterMs=" + (SystemClock.elapsedRealtime() - heldSinceMs));
        runningService = service;
        runningParams = params;
        // Returning true keeps the job running until `release` calls `jobFinished`.
        return true;
    }

    public final void onJobStopped(@NotNull JobParameters params) {
        int reason = -1;
        Intrinsics.checkNotNullParameter(params, "params");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            reason = params.getStopReason();
        }
        Log.i(TAG, "stopped by system stopReason=" + reason);
        // The fields are cleared before `release`, so it takes the cancel path instead of
        // finishing a job that the system has already stopped.
        runningService = null;
        runningParams = null;
        release("system");
    }

    /**
     * Ignores a release for a sequence that has been superseded. After hold(3), hold(4), a call to
     * releaseIfCurrent(3) does nothing and the hold for 4 stays.
     */
    public final void releaseIfCurrent(int seq) {
        if (seq != currentSeq) {
            return;
        }
        release("released");
    }
}
