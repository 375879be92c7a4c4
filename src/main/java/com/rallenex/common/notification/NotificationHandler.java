/*
 * Base handler that decides whether an incoming notification intent can be shown, posts it, and
 * reacts when it is tapped. Subclasses override isAcceptable and onNotificationClicked and reuse
 * the shared checks and posting code. notifyApp reads the title, message, image bytes, labels and
 * flags from extras with numbered keys. It wraps the incoming data in two action intents for
 * PerformNotificationActions and posts the notification under a counter kept in
 * LauncherApplicationExt. By default only source "5" is accepted, and a click launches the
 * activity named in "45" with extras decoded from "47".
 */
package com.rallenex.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.steroid.LauncherApplicationExt;
import com.steroid.launcher.R;

public class NotificationHandler {
    /**
     * Taken from the runtime class, so each subclass gets its own tag, such as
     * "BrowserNotificationHandler".
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Returns this handler when the tag equals its class name ignoring case, otherwise null.
     */
    public NotificationHandler getByTag(String tag) {
        return TAG.equalsIgnoreCase(tag) ? this : null;
    }

    public String getTag() {
        return TAG;
    }

    private boolean isNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Resolves an explicit intent for packageName/className through the PackageManager; no match
     * gives false.
     */
    protected boolean activityExists(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        return intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
    }

    /**
     * Both action intents are built here and differ only in isContinue. The title, handler tag and
     * extras "45", "47", "53" and "44" are copied from the received intent, so each action intent
     * carries them too.
     */
    private Intent getActionIntent(Context context, Intent receiverIntent, int intentRequestCode, boolean isContinue, String redirectUrlWithBundle) {
        Intent intent = new Intent(context, PerformNotificationActions.class);
        intent.putExtra(NotificationConstants.EXTRA_GCM_BROADCAST_NOTIFICATION_FLAG, isContinue);
        intent.putExtra("26", redirectUrlWithBundle);
        intent.putExtra(NotificationConstants.EXTRA_NOTIFICATION_ID, intentRequestCode);
        intent.putExtra("45", receiverIntent.getStringExtra("45"));
        intent.putExtra("47", receiverIntent.getStringExtra("47"));
        intent.putExtra("41", receiverIntent.getStringExtra("41"));
        intent.putExtra("53", receiverIntent.getStringExtra("53"));
        intent.putExtra("44", receiverIntent.getStringExtra("44"));
        intent.putExtra(NotificationConstants.ND_HANDLER_TAG, receiverIntent.getStringExtra(NotificationConstants.ND_HANDLER_TAG));
        return intent;
    }

    /**
     * Default rule: the minimum extras must be present, the source id must be "5", and "45" must
     * name an activity that resolves; any other source id is refused.
     */
    protected boolean isAcceptable(Context context, Intent intent) {
        boolean isValid = false;
        String sourceId = intent.getStringExtra("32");
        String redirectUrlWithBundle = intent.getStringExtra("45");

        if (minDataAvailable(intent)) {
            if ("5".equals(sourceId)) {
                // expected as "package/activity"
                String[] splitUri = redirectUrlWithBundle.split("/", 2);
                // Limit 2 keeps later slashes in the class part, so "com.a/com.a.Main" gives
                // "com.a" and "com.a.Main"; a value without a slash yields one part and is
                // refused.
                if (splitUri.length == 2)
                    isValid = activityExists(context, splitUri[0], splitUri[1]);
            }
        }

        return isValid;

    }

    private PendingIntent getCancelPendingIntent(Context context, Intent cancelIntent, int intentRequestCode) {
        // The request code is the id with a digit appended: id 3 gives 30 here and 31 for OK. This
        // keeps the two PendingIntents distinct, so FLAG_UPDATE_CURRENT does not overwrite one
        // with the other's extras.
        return PendingIntent.getBroadcast(context, Integer.parseInt(String.valueOf(intentRequestCode) + 0), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getOkPendingIntent(Context context, Intent okIntent, int intentRequestCode) {
        return PendingIntent.getBroadcast(context, Integer.parseInt(String.valueOf(intentRequestCode) + 1), okIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * True only when extras "32", "45", "41" and "42" are all non-empty.
     */
    protected boolean minDataAvailable(Intent intent) {
        String scrId = intent.getStringExtra("32");
        String url = intent.getStringExtra("45");
        String title = intent.getStringExtra("41");
        String msg = intent.getStringExtra("42");
        return !(TextUtils.isEmpty(scrId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(msg));
    }

    /**
     * Does nothing when the intent has no extras. Images arrive as raw bytes; bytes that cannot be
     * decoded give a null bitmap and are treated as absent.
     */
    protected void notifyApp(Context context, Intent intent) {
        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            String title = intentExtras.getString("41");
            String message = intentExtras.getString("42");
            byte[] largeImageBytes = intent.getByteArrayExtra("46");
            byte[] bigImageBytes = intent.getByteArrayExtra("43");
            boolean isContinue = intentExtras.getBoolean("33", false);
            String ok = intentExtras.getString(NotificationConstants.ND_EXTRA_OK_LBL);
            String cancel = intentExtras.getString(NotificationConstants.ND_EXTRA_CANCEL_LBL);
            String channelId = intentExtras.getString("48");
            String redirectUrlWithBundle = intentExtras.getString("26");
            String androidBundle = intent.getStringExtra("44");

            // notification ids cycle from 1 to 5
            if (LauncherApplicationExt.mNotificationCount == 5)
                LauncherApplicationExt.mNotificationCount = 1;
            else
                LauncherApplicationExt.mNotificationCount++;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bitmap largeIcon = null;
            if (largeImageBytes != null) {
                largeIcon = BitmapFactory.decodeByteArray(largeImageBytes, 0, largeImageBytes.length);
            }
            Bitmap bigPictureBitmap = null;
            if (bigImageBytes != null) {
                bigPictureBitmap = BitmapFactory.decodeByteArray(bigImageBytes, 0, bigImageBytes.length);
            }
            // OK and cancel intents share the id and the copied data; only isContinue differs,
            // true for OK and false for cancel.
            Intent okIntent = getActionIntent(context, intent, LauncherApplicationExt.mNotificationCount, true, redirectUrlWithBundle);
            Intent cancelIntent = getActionIntent(context, intent, LauncherApplicationExt.mNotificationCount, false, redirectUrlWithBundle);
            PendingIntent acceptPendingIntent = getOkPendingIntent(context, okIntent, LauncherApplicationExt.mNotificationCount);
            PendingIntent cancelPendingIntent = getCancelPendingIntent(context, cancelIntent, LauncherApplicationExt.mNotificationCount);
            Notification builderNotification;
            NotificationCompat.Builder builder = NotificationUtil.getNotificationBuilder(context, channelId, mNotificationManager);
            builder.setSmallIcon(R.drawable.notificationicon).setColor(context.getResources().getColor(R.color.steroid_color))
                    .setContentTitle(title).setContentText(message)
                    .setContentIntent(acceptPendingIntent)
                    .setDeleteIntent(cancelPendingIntent);

            // Without a big picture, the message is shown expanded as big text; with one, the
            // message becomes the picture's summary line.
            if (bigPictureBitmap == null) {
                CustomLog.d(TAG, "bannerIcon null");
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            } else {
                CustomLog.d(TAG, "bannerIcon not null");
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPictureBitmap).setSummaryText(message));
            }

            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            // The buttons reuse the content and delete PendingIntents, so OK acts like tapping the
            // notification and Cancel acts like dismissing it.
            if (!TextUtils.isEmpty(ok))
                builder.addAction(0, ok, acceptPendingIntent);

            if (!TextUtils.isEmpty(cancel))
                builder.addAction(0, cancel, cancelPendingIntent);

            CustomLog.d(TAG, "isNotificationSticky=" + isContinue);
            builderNotification = builder.build();
            // When the user has notifications turned off, feedback code "98" is stored, yet the
            // notification is still built and posted.
            if (!isNotificationsEnabled(context)) {
                FcmNotificationUtil.storeFcmFeedBack(context.getApplicationContext(), "98", redirectUrlWithBundle, androidBundle, "CFB", null);
            }

            // Extra "33" makes the notification ongoing, so it cannot be swiped away; auto-cancel
            // still removes it when tapped.
            if (isContinue) {
                builderNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
            } else {
                builderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            // The counter cycles through 1 to 5, so the sixth notification reuses id 1 and
            // replaces the first.
            mNotificationManager.notify(LauncherApplicationExt.mNotificationCount, builderNotification);
        }
    }

    /**
     * Requires "45" in the form "package/activity" with at least one slash; isAcceptable checks
     * this only for source "5".
     */
    public void onNotificationClicked(Context context, Intent intent) {

        Intent launchIntent = new Intent();
        // Extras decoded from "47" go in first, so the two extras set below override any decoded
        // extra with the same key.
        launchIntent = putIntentExtras(launchIntent, intent.getStringExtra("47"));
        String[] comp = intent.getStringExtra("45").split("/");
        launchIntent.setComponent(new ComponentName(comp[0], comp[1]));
        launchIntent.setAction(NotificationConstants.ND_EXTRA_ACTION_NOTIFICATION);
        launchIntent.putExtra(NotificationConstants.ND_EXTRA_IS_NOTIFICATION_HANDLED, false);
        launchIntent.putExtra("26", intent.getStringExtra("26"));
        // TaskStackBuilder starts this single intent as the root of a new task, which works from a
        // non-activity context.
        TaskStackBuilder taskStack = TaskStackBuilder.create(context);
        taskStack.addNextIntent(launchIntent);
        taskStack.startActivities();
    }

    /**
     * Type code "0" stores a boolean, "1" an int and "2" a string, so the entries (0, show, true)
     * and (1, count, 7) put show=true and count=7. Entries with fewer than three parts, unknown
     * types and non-numeric ints are skipped. A boolean value other than "true" in any case
     * becomes false.
     */
    protected Intent putIntentExtras(Intent intent, String extraVal) {
        if (extraVal != null) {
            // entries are separated by \u00fc, each entry is "type\u00fdkey\u00fdvalue"
            String[] extraVals = extraVal.split("\u00fc");
            for (String extra : extraVals) {
                String[] extraArr = extra.split("\u00fd", 3);
                if (extraArr.length == 3) {
                    switch (extraArr[0]) {
                        case "0":
                            intent.putExtra(extraArr[1], Boolean.parseBoolean(extraArr[2]));
                            break;
                        case "1":
                            try {
                                intent.putExtra(extraArr[1], Integer.parseInt(extraArr[2]));
                            } catch (NumberFormatException ignore) {
                            }
                            break;
                        case "2":
                            intent.putExtra(extraArr[1], extraArr[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return intent;
    }
}
