/*
 * Handles pushes whose type sits in extra "45". A "steroid_default" push is accepted only when
 * minDataAvailable passes and this app is not default home; it is shown through the parent
 * notifyApp, and a click routes to DefaultHome. A "doodle" push is accepted when its required
 * fields are non-empty. On arrival it is tracked, filtered by a campaign id kept in shared
 * preferences, checked for expiry, and handed to a download task. Any other type is rejected.
 */
package com.rallenex.steroid.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.launcher3.LauncherUtils;
import com.rallenex.common.AppModule;
import com.rallenex.common.notification.NotificationHandler;
import com.rallenex.doodle.DoodleUtils;
import com.rallenex.doodle.DoodleImageDownloadTask;

import java.util.Date;

public class LauncherNotificationHandler extends NotificationHandler {

    @Override
    protected boolean isAcceptable(Context context, android.content.Intent mIntent) {
        String pushType = mIntent.getStringExtra("45");
        boolean ret = false;
        if (pushType == null) {
            return ret;
        }
        if ("steroid_default".equals(pushType))
            ret = minDataAvailable(mIntent) && !DefaultHome.getInstance().isSteroidDefaultHomeApp(context);
        else if ("doodle".equals(pushType))  {
            // The required-field checks read mIntent after putIntentExtras has run on it with
            // extra "47".
            putIntentExtras(mIntent, mIntent.getStringExtra("47"));
            ret = !TextUtils.isEmpty(mIntent.getStringExtra("44"))
                    && !TextUtils.isEmpty(mIntent.getStringExtra("ldoodleurl"))
                    && !TextUtils.isEmpty(mIntent.getStringExtra("rdoodleurl"))
                    && !TextUtils.isEmpty(mIntent.getStringExtra("startdate"));
        }

        return ret;
    }

    @Override
    public void notifyApp(Context context, Intent intent) {
        String pushType = intent.getStringExtra("45");
        if ("steroid_default".equals(pushType)) {
            super.notifyApp(context, intent);
        } else if ("doodle".equals(pushType)) {
            AppModule.getInstance().getAnalyticsMonitor().trackEvent("Launcher", "Doodle", "doodle_notification_received", context.getApplicationContext().getPackageName(), 0L);
            // Here putIntentExtras fills a fresh Intent, and that Intent supplies expirydate and
            // the download URLs.
            Intent payloadData = putIntentExtras(new Intent(), intent.getStringExtra("47"));
            String cid = intent.getStringExtra("26");
            // The cid check runs first and stores a newer id even when the expiry check that
            // follows fails.
            if (cid != null && isLatestDoodleCid(context, pushType, cid)
                    && isValidExpiryDate(payloadData.getStringExtra("expirydate"))) {
                handleDoodle(context, payloadData);
            }

        }
    }

    @Override
    public void onNotificationClicked(Context context, Intent intent) {
        String pushType = intent.getStringExtra("45");
        if ("steroid_default".equals(pushType)) {
            // Confirm once before issuing the popup
            if(!DefaultHome.getInstance().isSteroidDefaultHomeApp(context)) {
               DefaultHome.getInstance().handleLauncherAppSetting(context);
            }
        }
    }

    /**
     * Example: with 5 stored, a received "7" stores 7 and returns true, while "5" or "3" returns
     * false. A value that parseIntOrZero turns into 0 never beats the default of 0. Non-doodle
     * types return true without touching preferences.
     */
    private static boolean isLatestDoodleCid(Context context, String pushType, String receivedCid) {
        if ("doodle".equalsIgnoreCase(pushType)) {
            SharedPreferences sharedPref = LauncherUtils.getPrefs(context);
            int newCid = DoodleUtils.parseIntOrZero(receivedCid);
            int cid = sharedPref.getInt("doodle_cmpid", 0);
            if (newCid > cid) {
                sharedPref.edit().putInt("doodle_cmpid", newCid).apply();
                return true;
            } else {
                // Not newer than the stored campaign id
                return false;
            }
        }
        return true;
    }

    /**
     * A null parse result counts as valid, so a missing or unparsable date never blocks the
     * doodle. Otherwise the date must be strictly later than now.
     */
    private static boolean isValidExpiryDate(String expiryDate) {
            Date date = DoodleUtils.parseDate(expiryDate);
            return (date == null || (date.getTime() - System.currentTimeMillis() > 0));
    }

    private void handleDoodle(Context context, Intent intent) {
        // Six URL extras are passed in a fixed order, and any that are missing arrive as null.
        new DoodleImageDownloadTask(context, intent)
                .execute(intent.getStringExtra("ldoodleurl"),
                        intent.getStringExtra("rdoodleurl"),
                        intent.getStringExtra("hangingurl1"),
                        intent.getStringExtra("hangingurl2"),
                        intent.getStringExtra("bldoodleurl"),
                        intent.getStringExtra("brdoodleurl"));
    }




}
