/*
 * Gathers stateless static helpers used across the app: the installation id kept in
 * AppModulePreferences, scheduling of the config-fetch job, one-shot alarms that broadcast an
 * intent and their cancellation, a short toast, and the analytics urls read from the saved config.
 * All lasting state lives in preferences or in system services.
 */
package com.rallenex.common.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;

import java.util.UUID;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Preference key of the device id made once on the first start.
     */
    private static final String UNIQUE_ID = "unique_id";
    /**
     * Names, in the config's analytics url list, of the two analytics endpoints.
     */
    private static final String ANALYTICS_V1 = "analytics_v1";
    private static final String ANALYTICS_V2 = "analytics_v2";
    private static final String ALARM_MGR_REQUEST_CODE = "ALARM_MGR_REQUEST_CODE";

    /**
     * Returns the id of this installation, made and stored on the first call; AppModulePreferences
     * must be initialised first.
     */
    public static synchronized String getUniqueId() {
        AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();
        String uniqueId = appModulePreferences.getString(UNIQUE_ID);
        // A missing or empty value means no id is stored yet. The method is synchronized so that
        // two concurrent first calls cannot each create and store a different id.
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            appModulePreferences.commitString(UNIQUE_ID, uniqueId);
        }
        return uniqueId;
    }

    /**
     * Schedules the config fetch (ConfigScheduler) to run as soon as a network is available; a
     * fetch still pending is replaced, not doubled.
     */
    public static void startConfigScheduler(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without the scheduler service the fetch is only logged and never scheduled.
        if (jobScheduler == null) {
            CustomLog.e(TAG, "startConfigScheduler: no job scheduler");
            return;
        }
        // JobScheduler.schedule replaces any pending job with the same id, which is why a fixed id
        // keeps only one fetch. NETWORK_TYPE_ANY holds the job until some network connects.
        JobInfo jobInfo = new JobInfo.Builder(ConfigScheduler.CONFIG_SCHEDULER_ID,
                new ComponentName(context, ConfigScheduler.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets an alarm that broadcasts the intent after durationMillis; the request code goes into
     * the intent as ALARM_MGR_REQUEST_CODE, so the receiver can tell the timers apart.
     */
    public static PendingIntent startAlarmManager(Context context, int durationMillis, Intent intent,
                                                  int requestCode) {
        // The extra is set before getBroadcast. With FLAG_UPDATE_CURRENT, a call with the same
        // request code and an equal intent reuses the PendingIntent with the new extras, so
        // setting it again replaces the earlier alarm instead of adding a second one.
        intent.putExtra(ALARM_MGR_REQUEST_CODE, requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Elapsed time counts from boot, including sleep, and the alarm wakes the device;
            // wall-clock changes do not move it. For example, durationMillis 60000 fires about a
            // minute later. If the alarm service is missing, the PendingIntent is still returned,
            // but nothing fires.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + durationMillis, pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * A null PendingIntent does nothing. Cancelling the PendingIntent as well as the alarm means a
     * later getBroadcast with that request code creates a fresh one.
     */
    public static void cancelAlarmManager(Context context, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        }
    }

    /**
     * Analytics urls come from the saved config; an empty one means the config has not named it.
     */
    public static String getAnalyticsV1Url() {
        return AppModulePreferences.getInstance().getUrl(ANALYTICS_V1);
    }

    public static String getAnalyticsV2Url() {
        return AppModulePreferences.getInstance().getUrl(ANALYTICS_V2);
    }
}
