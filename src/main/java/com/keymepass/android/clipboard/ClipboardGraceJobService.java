package com.keymepass.android.clipboard;

import android.app.job.JobParameters;
import android.app.job.JobService;

import clipboard.ClipboardGraceController;

/**
 * The expedited job that ClipboardGraceController schedules; the system's start and stop go to it.
 */
public final class ClipboardGraceJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return ClipboardGraceController.INSTANCE.onJobStarted(this, params);
    }

    // false: a job the system stopped is not rescheduled.
    @Override
    public boolean onStopJob(JobParameters params) {
        ClipboardGraceController.INSTANCE.onJobStopped(params);
        return false;
    }
}
