/*
 * Every status check reads Settings.Secure afresh with no caching. The launch helpers build system
 * Settings intents that all go through startSettingsScreen. IconBadgingObserver matches change
 * URIs against the two package-private setting names, so those names must stay in step across both
 * classes.
 */
package com.rallenex.customization.notificationdots;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.rallenex.common.CustomLog;
import com.steroid.launcher.R;

/**
 * Reads the notification dots state from the secure settings and opens the system screens where
 * dots and notification access are switched on.
 */
public class NotificationDotsUtil {

    static final String NOTIFICATION_BADGING = "notification_badging";
    static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Extra that carries the key of the item the Settings screen is opened at: either the dots key
     * or this package's name.
     */
    private static final String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";

    /**
     * True when a notification listener of this package has notification access.
     */
    public static boolean isNotificationAccessEnabled(Context context, ContentResolver contentResolver) {
        // The value is a colon-separated list of flattened component names, such as
        // "a.b/.Listener:c.d/.Service". A null or empty value means no listener has access.
        String enabledListeners = Settings.Secure.getString(contentResolver, ENABLED_NOTIFICATION_LISTENERS);
        if (TextUtils.isEmpty(enabledListeners)) {
            return false;
        }
        for (String listener : enabledListeners.split(":")) {
            // Malformed entries unflatten to null and are skipped instead of failing the check.
            ComponentName componentName = ComponentName.unflattenFromString(listener);
            // Any component of this package counts, not one particular listener class.
            if (componentName != null && context.getPackageName().equals(componentName.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system notification dots switch, which is on unless the user turned it off.
     */
    public static boolean isNotificationDotsEnabled(Context context) {
        // The default of 1 means a missing setting reads as enabled. Any stored value other than 1
        // reads as disabled.
        return Settings.Secure.getInt(context.getContentResolver(), NOTIFICATION_BADGING, 1) == 1;
    }

    /**
     * Opens the system notification settings at the notification dots switch.
     */
    public static void launchNotificationDotsScreen(Context context, IconBadgingObserver observer) {
        Intent intent = new Intent("android.settings.NOTIFICATION_SETTINGS");
        intent.putExtra(EXTRA_FRAGMENT_ARG_KEY, NOTIFICATION_BADGING);
        startSettingsScreen(context, intent);
    }

    /**
     * Opens the system list of apps with notification access, where this launcher can be allowed.
     */
    public static void launchNotificationAccessScreen(Context context, IconBadgingObserver observer) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.putExtra(EXTRA_FRAGMENT_ARG_KEY, context.getPackageName());
        startSettingsScreen(context, intent);
    }

    /**
     * Explains that dots need notification access; the positive button opens the access screen.
     */
    public static void showNotificationAccessDialog(final Activity activity, final IconBadgingObserver observer) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.notification_dots_access_title)
                .setMessage(R.string.notification_dots_access_message)
                .setPositiveButton(R.string.notification_dots_access_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is passed, so startSettingsScreen adds
                        // FLAG_ACTIVITY_NEW_TASK.
                        launchNotificationAccessScreen(activity.getApplicationContext(), observer);
                    }
                })
                .setNegativeButton(R.string.notification_dots_access_negative, null)
                .show();
    }

    private static void startSettingsScreen(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any failure, such as no activity handling the intent, is logged and swallowed, so
        // callers get no sign that nothing opened.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }
}
