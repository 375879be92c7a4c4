/*
 * Handles the notification's button actions. It first cancels the posted notification, then
 * records either an open or a dismiss. On open it tracks an analytics event, stores feedback code
 * "7", passes the intent to the handler whose tag prepareNotification stored, and collapses the
 * shade. On dismiss it tracks the dismiss event and stores code "6".
 */
package com.rallenex.common.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.common.model.analytics.AnalyticsEvent;

public class PerformNotificationActions extends BroadcastReceiver {

    private static final String TAG = PerformNotificationActions.class.getSimpleName();

    @Override
    public void onReceive(Context pcontext, Intent intent) {

        String msgId = intent.getStringExtra("26");
        // A missing id defaults to 0, so cancel then targets notification 0.
        int notificationId = intent.getIntExtra("notification_id", 0);
        // When this flag is absent it reads as false, so any broadcast without it takes the
        // dismiss path.
        boolean shouldOpenApp = intent.getBooleanExtra("com.mmxnotifications.gcm.broadcast.notificationflag", false);
        String contentId = intent.getStringExtra("44");
        CustomLog.d(TAG, "PerformNotificationActions onReceive" + " shouldOpenApp=" + shouldOpenApp);

        NotificationManager mN = (NotificationManager) pcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        mN.cancel(notificationId);
        if (shouldOpenApp) {
            CustomLog.d(TAG, "onReceive Ok clicked");
            // The label comes from the "41" extra that prepareNotification copied over from the
            // message data.
            AnalyticsEvent analyticsEvent = new AnalyticsEvent.Builder()
                    .withEventName("data_notification_open")
                    .withLabel(intent.getExtras().getString("41"))
                    .build();
            AppModule.getInstance().getAnalyticsMonitor().trackEvent(analyticsEvent);
            FcmNotificationUtil.storeFcmFeedBack(pcontext.getApplicationContext(), "7",
                    msgId, contentId, "CFB", null);
            // If the tag is missing or no handler claims it, the open is still recorded but no
            // handler runs.
            NotificationHandler notificationHandler = NotificationUtil.getNotificationHandlerByTag(
                    intent.getStringExtra("handlerTag"));
            if (notificationHandler != null) {
                notificationHandler.onNotificationClicked(pcontext, intent);
            }

            // Collapse the notification shade
            pcontext.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        } else {
            CustomLog.d(TAG, "onReceive Cancel clicked");
            AnalyticsEvent analyticsEvent = new AnalyticsEvent.Builder()
                    .withEventName("data_notification_dismiss")
                    .withLabel(intent.getExtras().getString("41"))
                    .build();
            AppModule.getInstance().getAnalyticsMonitor().trackEvent(analyticsEvent);
            FcmNotificationUtil.storeFcmFeedBack(pcontext.getApplicationContext(), "6",
                    msgId, contentId, "CFB", null);
        }
    }
}
