/*
 * Rebuilds the app's notification channels from a JSON channel list saved in preferences, and
 * records a preference flag so the rebuild runs only once. getFcmChannelsFromConfig first deletes
 * every named channel except the internet speed one. It then calls createFcmNotificationChannel
 * for each entry in the list. The flag is set only after the whole list has been processed.
 */
package com.rallenex.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationChannelHandler {
    /**
     * Registers a channel with default importance, vibration and badges on, and lights off.
     */
    public static void createFcmNotificationChannel(NotificationManager mNotificationManager,
                                                    String channelId, String channelname) {
        NotificationChannel channel = new NotificationChannel(channelId, channelname, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(false);
        channel.enableVibration(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        mNotificationManager.createNotificationChannel(channel);
    }

    public static void getFcmChannelsFromConfig(Context mContext) {
        String fcmChannels = null;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Returns at once when SP_IS_CHANNEL_CREATED is true. If the list is missing or fails to
        // parse, the flag stays false, so the next call deletes and recreates the channels again.
        if (!AppModulePreferences.getInstance().getBooleanPref(NotificationConstants.SP_IS_CHANNEL_CREATED)) {
            try {
                List<NotificationChannel> channellist = mNotificationManager.getNotificationChannels();
                if (channellist != null) {
                    for (NotificationChannel notificationChannel : channellist) {
                        if (notificationChannel != null) {
                            if (!TextUtils.isEmpty(notificationChannel.getName())) {
                                // Names are compared ignoring case, and channels with an empty
                                // name are also kept.
                                if (!(notificationChannel.getName().toString().equalsIgnoreCase(NotificationConstants.INTERNET_SPEED_NOTIFICATION_CHANNEL_NAME))) {
                                    mNotificationManager.deleteNotificationChannel(notificationChannel.getId());
                                }
                            }
                        }
                    }
                }
                fcmChannels = AppModulePreferences.getInstance().getUrl(NotificationConstants.SP_FCM_CHANNELS);

                if (fcmChannels != null) {
                    // Expects an array of objects such as [{"id":"Sports","name":"Sports
                    // updates"}]. A missing key makes getString throw JSONException, which ends
                    // the loop and leaves the earlier channels already created.
                    JSONArray jsonArray = new JSONArray(fcmChannels);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject fcmJsonObject = jsonArray.getJSONObject(i);
                        String channelId = fcmJsonObject.getString("id");
                        String channelName = fcmJsonObject.getString("name");
                        // Ids are lowercased, so "Sports" is created as channel "sports".
                        createFcmNotificationChannel(mNotificationManager, channelId.toLowerCase(), channelName);
                    }
                    AppModulePreferences.getInstance().commitBoolean(NotificationConstants.SP_IS_CHANNEL_CREATED, true);
                }


            } catch (JSONException e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);

            }
        }


    }
}
