/*
 * Background service that enforces app lock by polling. onStartCommand stops the service when lock
 * is off or nothing is locked; otherwise it restarts a self-reposting runnable that calls
 * checkForegroundApp every 500 ms. checkForegroundApp takes the latest foreground activity from
 * usage events and compares its package with two fields: mLastForegroundPackage, an app already
 * let through, and mPendingLockPackage, a locked app whose lock screen has been started. A locked
 * app clears the first, sets the second and starts SampleConfirmPatternActivity. Once the pattern
 * is confirmed, that activity restarts this service with the package, which becomes
 * mLastForegroundPackage.
 */
package com.rallenex.customization.applock;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.rallenex.common.CustomLog;

/**
 * Runs while app lock is on. It polls the usage events for the app in front and puts the confirm
 * pattern screen over an app from the locked list. An app stays unlocked until another app comes
 * to the front.
 */
public class AppLockService extends Service {

    /**
     * Polls every 500 ms over the last 10 s of usage events. An app that came to the front more
     * than 10 s ago yields no event, so getForegroundActivity returns null and the state stays as
     * it is.
     */
    private static final long FOREGROUND_CHECK_INTERVAL = 500;
    private static final long USAGE_EVENTS_WINDOW = 10000;

    private AppLockPreferences mAppLockPreferences;
    private Handler mHandler;
    private String mLastForegroundPackage;
    // Locked app whose confirm pattern screen was started but not yet seen in front.
    private String mPendingLockPackage;
    /**
     * Reposts itself after each check, so the loop keeps running on the service handler until
     * removeCallbacks in onStartCommand or onDestroy.
     */
    private final Runnable mForegroundCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            mHandler.postDelayed(this, FOREGROUND_CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppLockPreferences = new AppLockPreferences(this);
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preferences are read on every start, so starting the service after lock was turned
        // off stops it.
        if (!mAppLockPreferences.isAppLockEnabled() || mAppLockPreferences.getLockedAppList().isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Sent after the pattern was confirmed: this app is let through.
        if (intent != null && intent.hasExtra("LastForegroundPackage")) {
            mLastForegroundPackage = intent.getStringExtra("LastForegroundPackage");
        }
        // Removing the runnable first keeps repeated starts from running two loops side by side.
        mHandler.removeCallbacks(mForegroundCheckRunnable);
        mHandler.post(mForegroundCheckRunnable);
        // START_STICKY asks the system to recreate the service after it is killed. The intent can
        // then be null, which the check above allows.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mForegroundCheckRunnable);
        super.onDestroy();
    }

    private void checkForegroundApp() {
        ComponentName foregroundActivity = getForegroundActivity();
        if (foregroundActivity == null) {
            return;
        }
        // The lock screen itself does not count as leaving the locked app below it.
        if (SampleConfirmPatternActivity.class.getName().equals(foregroundActivity.getClassName())) {
            mPendingLockPackage = null;
            return;
        }
        String foregroundPackage = foregroundActivity.getPackageName();
        // The same app as before is either already let through or already has its lock screen
        // requested, so the lock screen is not started twice while it is still opening.
        if (foregroundPackage.equals(mLastForegroundPackage) || foregroundPackage.equals(mPendingLockPackage)) {
            return;
        }
        // Moving to any unlocked app replaces mLastForegroundPackage, so returning to a locked app
        // opened earlier asks again.
        if (!isLockedApp(foregroundPackage)) {
            mLastForegroundPackage = foregroundPackage;
            mPendingLockPackage = null;
        } else {
            mLastForegroundPackage = null;
            mPendingLockPackage = foregroundPackage;
            Intent intent = new Intent(this, SampleConfirmPatternActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("AppLockService", true);
            // The package goes with the intent so the confirm screen can hand it back to this
            // service once it is unlocked.
            intent.putExtra("LastForegroundPackage", foregroundPackage);
            startActivity(intent);
        }
    }

    /**
     * The activity of the latest move-to-foreground event in the last few seconds, or null when
     * there is none (or usage access is missing).
     */
    private ComponentName getForegroundActivity() {
        ComponentName foregroundActivity = null;
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
            long now = System.currentTimeMillis();
            UsageEvents usageEvents = usageStatsManager.queryEvents(now - USAGE_EVENTS_WINDOW, now);
            // A single Event object is reused and filled by getNextEvent for each entry.
            UsageEvents.Event event = new UsageEvents.Event();
            // Events come in time order, so the loop keeps the last MOVE_TO_FOREGROUND: A then B
            // in the window gives B.
            while (usageEvents != null && usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foregroundActivity = new ComponentName(event.getPackageName(), event.getClassName());
                }
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
        return foregroundActivity;
    }

    private boolean isLockedApp(String packageName) {
        for (AppLockModel appLockModel : mAppLockPreferences.getLockedAppList()) {
            // Case-insensitive compare against the locked list, which is read from preferences
            // again at every check.
            if (appLockModel.getAppPackageName().equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }
}
