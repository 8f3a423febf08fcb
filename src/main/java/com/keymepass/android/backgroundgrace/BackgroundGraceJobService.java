package com.keymepass.android.backgroundgrace;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.belrovo.BackgroundGraceHandler;

/**
 * The expedited job that BackgroundGraceHandler schedules; the system's start and stop go to it.
 */
public final class BackgroundGraceJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return BackgroundGraceHandler.instance.onJobStarted(this, params);
    }

    // false: a job the system stopped is not rescheduled.
    @Override
    public boolean onStopJob(JobParameters params) {
        BackgroundGraceHandler.instance.onJobStopped(params);
        return false;
    }
}
