/*
 * Starts the launcher config fetch from a system job and ends the job at once.
 * Utils.startConfigScheduler builds the job with a network requirement, so it only runs while some
 * network is connected.
 */
package com.rallenex.common.utilities;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;

/**
 * Job scheduled by Utils.startConfigScheduler: fetches the launcher config, which saves it and
 * then the ad configs it names.
 */
public class ConfigScheduler extends JobService {

    public static final int CONFIG_SCHEDULER_ID = 3000;
    private static final String TAG = "ConfigScheduler";

    @Override
    public boolean onStartJob(JobParameters params) {
        CustomLog.network(TAG, "onStartJob: fetching launcher config");
        // The fetch runs on its own threads, so the job has nothing left to wait for.
        AppModule.getInstance().fetchLauncherConfig();
        // False marks the job as done right away, so jobFinished is never called for it.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
