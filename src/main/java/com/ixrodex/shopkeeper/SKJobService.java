package com.ixrodex.shopkeeper;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.shopkeeper.support.AppUtils;
import app.shopkeeper.support.JobWorkRunnable;

/**
 * The periodic check scheduled by shopkeeperMain.scheduleJob (Oreo and later). The work runs in
 * JobWorkRunnable on its own thread, which reports the end through jobFinished, so onStartJob
 * returns true.
 */
public class SKJobService extends JobService {
    public static final String TAG = SKJobService.class.getSimpleName();

    public boolean isWorking = false;
    public long startTime = 0L;

    @Override
    public boolean onStartJob(JobParameters params) {
        AppUtils.log(TAG, "onStartJob : " + params.getJobId());
        isWorking = true;
        startTime = System.currentTimeMillis();
        new Thread(new JobWorkRunnable(this, params)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppUtils.log(TAG, "onStopJob : " + params.getJobId());
        isWorking = false;
        // true: the system runs the job again later.
        return true;
    }
}
