/*
 * Job that runs when the stored start date arrives. It only posts DOODLESTART, which a registered
 * DoodleController turns into showDoodle, and reports its work done at once.
 */
package com.rallenex.doodle;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class DoodleStartScheduler extends JobService
{
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Intent intent = new Intent("DOODLESTART");

        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        return false;
    }
}
