/*
 * Starts activities by explicit package and class name, adding NEW_TASK so a non-activity context
 * can launch them. startActivityForPackageName uses fade animations. If the named activity isn't
 * found, it falls back to invokeAppForPackageName, which opens the DefaultDialog class name inside
 * the same package. Failures are logged rather than thrown.
 */
package com.rallenex.steroid.pushservice;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rallenex.common.CustomLog;

public class PushUtil {

    public static final String DEFAULT_HOME_SETTING_ACTIVITY = "com.rallenex.steroid.pushservice.DefaultDialog";
    final static int MIWORLD_NOTIFICATION_ID = 1415;
    final static int notificationId = 1414;
    static final String TAG = PushUtil.class.getSimpleName();

    static void invokeAppForPackageName(Context context, String packageName) {
        try {
            // The class name is fixed, so this only resolves in a package that declares an
            // activity with exactly this name.
            final ComponentName name = new ComponentName(packageName, DEFAULT_HOME_SETTING_ACTIVITY);
            final Intent intent = new Intent();
            intent.setComponent(name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            CustomLog.e(TAG, "ActivityNotFound ::" + e.getMessage());
        }
    }

    public static void startActivityForPackageName(Context context, String packageName, String activityName) {
        Intent intent = new Intent();
        try {
            intent.setComponent(new ComponentName(packageName, activityName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent
                    , ActivityOptions.makeCustomAnimation(context
                            , android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
        } catch (ActivityNotFoundException e) {
            CustomLog.e(TAG, "ActivityNotFound ::" + e.getMessage());
            invokeAppForPackageName(context, packageName);
        } catch (Exception e) {
            CustomLog.e(TAG, "Error is " + e.getMessage());
        }
    }

}
