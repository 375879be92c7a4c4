/*
 * Job service that resets the verification-trial counter kept in AppLockPreferences to 0 whenever
 * its job runs.
 */
package com.rallenex.customization.applock;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class AppLockScheduler extends JobService {
    public AppLockScheduler() {
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AppLockPreferences mAppLockPreferences;
        mAppLockPreferences = new AppLockPreferences(this);
        mAppLockPreferences.setVerifytrialsCount(0);
        // false tells the system the work is already done, so no further callbacks follow for this
        // job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
