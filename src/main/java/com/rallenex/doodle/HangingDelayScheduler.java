/*
 * Job that runs after the hanging interval. It sets is_hanging_internal in the preferences from
 * bn.c, and showHangingIfPending reads and clears that flag to show the banner again.
 */
package com.rallenex.doodle;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import com.android.launcher3.bn;

public class HangingDelayScheduler extends JobService
{


    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        SharedPreferences prefs = bn.c(getApplicationContext());

        //  Set the hanging flag only if it is not already set
        if( !prefs.getBoolean("is_hanging_internal", false) )
        {
            prefs.edit().putBoolean("is_hanging_internal", true).apply();
        }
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
