/*
 * Job that runs when the expiry delay ends. It stores is_doodle_expiry, then posts DOODLEEXPIRY so
 * a registered DoodleController resets at once; otherwise the next initialize picks up the flag.
 */
package com.rallenex.doodle;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.launcher3.bn;

public class DoodleExpiryScheduler extends JobService
{

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        SharedPreferences prefs = bn.c(getApplicationContext());
        prefs.edit().putBoolean("is_doodle_expiry", true).apply();

        Intent intent = new Intent("DOODLEEXPIRY");

        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // Returning false tells the system the work is already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {

        jobFinished(jobParameters,false);

        return false;
    }
}
