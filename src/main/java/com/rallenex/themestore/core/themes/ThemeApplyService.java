/*
 * Applies a theme on a background thread when the service is started with the theme-fill action.
 * It reads a ThemeInfo extra, falls back to the engine's default theme, clears the theme's cache,
 * sets the info and calls apply on the engine obtained from ThemeStoreModule. When bn.b is true,
 * onCreate first creates a low-importance channel and puts the service in the foreground. While
 * the mProcessing flag is set, later commands do no work; onDestroy clears it. Every path ends
 * with stopSelf, and the early exits also hide the engine's progress bar.
 */
package com.rallenex.themestore.core.themes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.service.model.ThemeInfo;

public class ThemeApplyService extends Service {
	private static final String TAG = "ThemeApplyService";
    /**
     * Set when a command starts applying a theme, and cleared only in onDestroy.
     */
    private boolean mProcessing = false;
    private NotificationManager mNotificationmanager;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (bn.b) {
            mNotificationmanager = (NotificationManager)getSystemService(
                    Context.NOTIFICATION_SERVICE);

            createNotificationChannel();

            CustomLog.crashlytics("ThemeApplyService-->Calling startForeground ");
            // Uses notification id 9 on the THEME channel created just above.
            startForeground(9, new Notification.Builder(this, "THEME").build());
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older releases this step is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("THEME",
                    "STEROID_THEME_APPLY",
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationmanager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProcessing = false;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // onStartCommand runs on the main thread, so the apply work is moved to a new thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A command that arrives while another is being processed, or that has no intent,
                // only reaches stopSelf.
                if (!mProcessing) {
                    if(intent != null) {
                        mProcessing = true;
                        if ("com.steroid.theme.fillmap".equals(intent.getAction())) {
                            ThemeInfo themeInfo =
                                    intent.getParcelableExtra("theme_info");
                            ThemeEngine themeEngine = ThemeStoreModule.getInstance().getThemeEngine();

                            // A missing extra, or one without a package, falls back to the
                            // engine's default theme.
                            if(themeInfo == null || themeInfo.getPackage() == null) {
                                themeInfo = themeEngine.getDefaultThemeInfo();
                            }

                            if(themeInfo == null) {
                                stopSelf();
                                themeEngine.hideProgressBar();
                                return;
                            }

                            String packageName = themeInfo.getPackage();

                            if(packageName == null) {
                                stopSelf();
                                themeEngine.hideProgressBar();
                                return;
                            }

                            // When the theme package is this app's own, the engine must report its
                            // default theme as available; otherwise the work stops.
                            if (getApplicationContext().getPackageName().equalsIgnoreCase(packageName)) {
                                if (!themeEngine.isDefaultThemeAvailable()) {

                                    CustomLog.i(TAG, "onStartCommand: DEFAULT theme is not available");
                                    stopSelf();
                                    themeEngine.hideProgressBar();
                                    return;
                                }

                            }
                            // Cached entries belong to the previous ThemeInfo, so they are dropped
                            // before the new info is set and applied.
                            themeEngine.getTheme().clearInMemoryCache();

                            themeEngine.getTheme().setThemeInfo(themeInfo);
                            themeEngine.apply();

                        }
                    }
                }
                // Reached after apply, and also when the command was skipped or had no matching
                // action.
                stopSelf();
            }
        };

        Thread t = new Thread(runnable);
        t.start();


        // If the process is killed before stopSelf runs, the system restarts the service and
        // delivers the same intent again.
        return START_REDELIVER_INTENT;
    }
}
