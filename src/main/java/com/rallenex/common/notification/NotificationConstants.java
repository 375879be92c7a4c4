/*
 * Shared keys and values for the notification code: component names, channel ids and names, intent
 * extra names and preference keys.
 */
package com.rallenex.common.notification;

public class NotificationConstants {

    /**
     * A flattened component in "package/class" form, the same shape NotificationHandler expects in
     * extra "45" for launch targets.
     */
    public static final String LAUNCHER_PACKAGE_PATH = "com.steroid.launcher/com.android.launcher3.Launcher";
    public static final String CHANNEL_STEROID_ID = "steroid";
    public static final String NC_TYPE_STEROID_DEFAULT = "steroid_default";
    public static final String NC_TYPE_DOODLE = "doodle";
    public static final String INTERNET_SPEED_TITLE = "Internet Speed ";
    public static final String STEROID_INTERNET_SPEED_TITLE = "Steroid Internet Speed ";
    public static final String THEME_NOTIFICATION_CHANNEL_NAME = "STEROID_THEME_APPLY";
    /**
     * Channel id, channel name and fixed notification id grouped for the theme notification.
     */
    public static final String THEME_NOTIFICATION_CHANNEL_ID = "THEME";
    public static final int THEME_NOTIFICATION_ID = 9;
    public static final String NC_SHOW_OK_BUTTON = "showOkButton";
    public static final String NC_SHOW_CANCEL_BUTTON = "showCancelButton";
    public static final String STR = "str";
    public static final String SRC = "src";
    public static final String UTM_SRC = "utm_source";
    public static final String SRC_NOTIFICATION = "notification";
    public static final String TOKEN_SOURCE_ANUM = "token_source_anum";
    public static final String STR_NOTIF = "str_notif_";
    public static final String PROD_ID = "id";
    public static final String PROD_NAME = "name";
    public static final String CONTENT_ID = "contentid";
    public static final String CONTENT_URI = "contenturi";
    public static final String COMMA_DELIMITER = ",";

    // notification name in intent
    public static final String ND_TITLE = "title";
    public static final String ND_CATEGORY = "category";
    public static final String ND_SUBCATEGORY = "subCategory";
    public static final String ND_THUMBNAIL_URL = "thumbnailUrl";
    public static final String ND_CONTENT_URL = "contentUrl";
    public static final String ND_CONTENT_ID = "contentId";
    public static final String ND_DESCRIPTION = "description";
    public static final String ND_BLDOODLEURL = "bldoodleurl";
    public static final String ND_LDOODLEURL = "ldoodleurl";
    public static final String ND_RDOODLEURL = "rdoodleurl";
    public static final String ND_BRDOODLEURL = "brdoodleurl";
    public static final String ND_HANGINGLINK = "hanginglink";
    public static final String ND_HANGINGURL1 = "hangingurl1";
    public static final String ND_HANGINGURL2 = "hangingurl2";
    public static final String ND_HANGINGINTERVAL = "hanginginterval";
    public static final String ND_HANGINGTIMEOUT = "hangingtimeout";
    public static final String ND_STARTDATE = "startdate";
    public static final String ND_EXPIRYDATE = "expirydate";
    /**
     * Copied from the received intent into both action intents; getByTag compares such a tag,
     * ignoring case, with a handler's class simple name.
     */
    public static final String ND_HANDLER_TAG = "handlerTag";
    /**
     * Labels for the cancel and OK buttons; notifyApp adds a button only when its label is
     * non-empty.
     */
    public static final String ND_EXTRA_CANCEL_LBL = "cnclbl";
    public static final String ND_EXTRA_OK_LBL = "oklbl";
    /**
     * onNotificationClicked always puts false under this key and sets ND_EXTRA_ACTION_NOTIFICATION
     * as the launch intent's action.
     */
    public static final String ND_EXTRA_IS_NOTIFICATION_HANDLED = "notificationHandled";
    public static final String ND_EXTRA_ACTION_NOTIFICATION = "notification";
    /**
     * Passed as the class name, not the package, to activityExists, which looks it up under the
     * app's own package.
     */
    public static final String AROUND_WEB_PACKAGE = "com.rallenex.aroundweb.AroundWebActivity";
    /**
     * The id the notification is posted with, which is also the base of its PendingIntent request
     * codes.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    /**
     * Boolean on action intents: true for the OK and content tap, false for the delete and cancel
     * path.
     */
    public static final String EXTRA_GCM_BROADCAST_NOTIFICATION_FLAG = "com.mmxnotifications.gcm.broadcast.notificationflag";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_EVENT_NAME = "eventName";

    // Sp keys and values
    public static final String SP_IS_CHANNEL_CREATED = "isChannelCreated";
    /**
     * Preference holding the channel list as a JSON array string, read through getUrl.
     */
    public static final String SP_FCM_CHANNELS = "FcmChannels";
    public static final String INTERNET_SPEED_NOTIFICATION_CHANNEL_ID = "internet_speed";
    /**
     * The only named channel that NotificationChannelHandler keeps when it clears channels,
     * matched ignoring case.
     */
    public static final String INTERNET_SPEED_NOTIFICATION_CHANNEL_NAME = "Steroid Internet Speed";

}
