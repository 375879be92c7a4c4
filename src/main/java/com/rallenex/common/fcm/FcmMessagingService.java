/*
 * Handles each incoming push message on the Firebase service thread. It first logs the data map.
 * On Android O and later it then makes sure the configured channels exist, because a notification
 * posted to a channel that does not exist is not shown. Only after that is the data map passed on
 * to build the notification.
 */
package com.rallenex.common.fcm;

import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallenex.common.CustomLog;
import com.rallenex.common.notification.NotificationChannelHandler;
import com.rallenex.common.notification.NotificationUtil;

/**
 * Receives the push messages: makes sure the channels of the saved config exist, then hands the
 * message's data to the notification pipeline.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        CustomLog.fcmLog(TAG, "onMessageReceived: " + remoteMessage.getData());
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHandler.getFcmChannelsFromConfig(context);
        }
        NotificationUtil.prepareNotification(context, remoteMessage.getData());
    }
}
