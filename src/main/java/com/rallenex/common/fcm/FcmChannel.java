/*
 * Holds one channel's id and name, which Gson fills from the keys named in its annotations; the
 * class has no accessors of its own.
 */
package com.rallenex.common.fcm;

import com.google.gson.annotations.SerializedName;

/**
 * A push notification channel from the config's "fcmchannels" list; saved as JSON with the keys
 * "id" and "name", from which NotificationChannelHandler creates the channels.
 */
public class FcmChannel {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;
}
