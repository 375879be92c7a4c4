/*
 * Job started by startScheduler that hands the work to WallpaperCleanUpWorker under work id 5001;
 * onStartJob returns false because the job itself has nothing left running.
 */
package com.rallenex.themestore.utilities;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

public class WallpaperCleanUpService extends JobService {


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        JobIntentService.enqueueWork(getApplicationContext(), WallpaperCleanUpWorker.class, 5001, new Intent());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
