/*
 * Turns a push-message data map into an Intent and hands it to the first registered
 * NotificationHandler that accepts it. It also provides helpers used by those handlers and by the
 * action receiver. prepareNotification copies selected keys into extras, derives the "45"
 * redirection extra from the type and category, and downloads the icon images and re-encodes them
 * as byte arrays. It then picks a handler from AppModule's list and stores that handler's tag, so
 * the click path can find the same handler later. Feedback goes through FcmNotificationUtil once
 * on arrival, and again with a different code if the data is rejected.
 */
package com.rallenex.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.steroid.launcher.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();
    private static final String STEROID_TO_TA_FEEDBACK_BROADCAST = "com.rallenex.ta.notification.CUSTOM_BROADCAST_STEROID";

    private static boolean isNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Blocks while icon images download, because getBitmap does network I/O on the calling thread.
     * Only InvalidDataException is caught here, so any other runtime exception reaches the caller.
     */
    public static void prepareNotification(Context context, Map<String, String> data) {
        // Declared outside the try so the catch block can still report them; both stay null when
        // data itself is null.
        String msgId = null;
        String contentId = null;
        try {
            if (data == null) {
                throw new InvalidDataException("Data Missing");
            }
            CustomLog.fcmLog(TAG, "After notification received, prepareNotification()" + "-->" + data.toString());
            msgId = data.get("26");
            contentId = data.get("44");
            // Arrival feedback is stored before validation, so a message rejected later produces
            // this record followed by the "99" record in the catch.
            FcmNotificationUtil.storeFcmFeedBack(context.getApplicationContext(), "11",
                    msgId, contentId, "CFB", null);
            Intent intent = new Intent();
            String notificationType = data.get("32");
            // The message id and the type are both required; if either is missing or empty,
            // processing ends here.
            if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(notificationType)) {
                throw new InvalidDataException("Data Missing");
            }

            intent.putExtra("26", msgId);
            intent.putExtra("32", notificationType);
            intent.putExtra("41", data.get("41"));
            intent.putExtra("42", data.get("42"));
            intent.putExtra("47", data.get("47"));
            intent.putExtra("44", contentId);
            String category = data.get("53");
            intent.putExtra("53", category);
            String redirectionLink = data.get("45");
            // Example: type "4" with category "games" and contentId "123" gives the stored
            // "game_play" URL followed by "123". Category matching ignores case, and any other
            // category, including null, falls through to "around_home".
            switch (notificationType) {
                case "9":
                    intent.putExtra("45", "steroid_default");
                    break;
                case "4":
                    if ("news".equalsIgnoreCase(category)) {
                        if (!TextUtils.isEmpty(contentId)) {
                            intent.putExtra("45",
                                    AppModulePreferences.getInstance().getUrl("news_detail") + contentId);
                        } else {
                            intent.putExtra("45", AppModulePreferences.getInstance().getUrl("news_home"));
                        }
                    } else if ("games".equalsIgnoreCase(category)) {
                        if (!TextUtils.isEmpty(contentId)) {
                            intent.putExtra("45",
                                    AppModulePreferences.getInstance().getUrl("game_play") + contentId);
                        } else {
                            intent.putExtra("45",
                                    AppModulePreferences.getInstance().getUrl("game_home"));
                        }
                    } else {
                        intent.putExtra("45",
                                AppModulePreferences.getInstance().getUrl("around_home"));
                    }
                    break;
                default:
                    // For all other types, only the exact launcher component string (compared
                    // ignoring case) is replaced by the marker "doodle". Any other link passes
                    // through unchanged, even when it is null.
                    if ("com.steroid.launcher/com.android.launcher3.Launcher".equalsIgnoreCase(redirectionLink)) {
                        intent.putExtra("45", "doodle");
                    } else {
                        intent.putExtra("45", redirectionLink);
                    }
                    break;
            }
            intent.putExtra("48", data.get("48"));
            String imageUrlIcon = data.get("46");
            Bitmap imageIcon = null;
            if (!TextUtils.isEmpty(imageUrlIcon)) {
                imageIcon = getBitmap(imageUrlIcon);
            }
            // The small icon always ends up non-null: a skipped or failed download falls back to
            // the bundled drawable, so the "46" extra is always set.
            imageIcon = (imageIcon != null) ? imageIcon
                    : BitmapFactory.decodeResource(context.getResources(), R.drawable.notificationicon);
            // The URL decides the encoding; when no URL was given, the fallback drawable is
            // encoded as PNG.
            intent.putExtra("46", bitmapToBytes(imageUrlIcon, imageIcon));

            String imageUrlBigIcon = data.get("43");
            Bitmap imageBigIcon = null;
            if (!TextUtils.isEmpty(imageUrlBigIcon)) {
                imageBigIcon = getBitmap(imageUrlBigIcon);
            }

            // The big image has no fallback, so the "43" extra is simply absent when it is missing
            // or its download fails.
            if (imageBigIcon != null) {
                intent.putExtra("43", bitmapToBytes(imageUrlBigIcon, imageBigIcon));
            }
            String isCancelableStr = data.get("33");
            // Only the exact string "1" yields true; a missing value defaults to "0", and values
            // like "true" or " 1" also give false.
            if (TextUtils.isEmpty(isCancelableStr)) {
                isCancelableStr = "0";
            }
            intent.putExtra("33", isCancelableStr.equals("1"));
            String okCancelLbl = data.get("39");
            if (!TextUtils.isEmpty(okCancelLbl)) {
                // Example: "Open,Later" sets oklbl "Open" and cnclbl "Later" and enables both
                // buttons. A value that splits into one part or three parts sets none of these
                // extras.
                String[] lblArray = okCancelLbl.split(",");
                if (lblArray.length == 2) {
                    intent.putExtra("oklbl", lblArray[0]);
                    intent.putExtra("cnclbl", lblArray[1]);
                    intent.putExtra("showOkButton", true);
                    intent.putExtra("showCancelButton", true);
                }
            }

            // Selection must wait until the intent is fully built, because isAcceptable inspects
            // it; when several handlers accept, list order in AppModule decides.
            NotificationHandler notificationHandler = getNotificationHandler(context, intent);
            if (notificationHandler == null) {
                throw new InvalidDataException("Data Missing or Invalid");
            }
            // PerformNotificationActions later reads this tag to locate the same handler through
            // getNotificationHandlerByTag.
            intent.putExtra("handlerTag", notificationHandler.getTag());

            notificationHandler.notifyApp(context, intent);


        } catch (InvalidDataException e) {
            // Rejected data is recorded with code "99"; msgId and contentId may still be null at
            // this point.
            FcmNotificationUtil.storeFcmFeedBack(context.getApplicationContext(), "99",
                    msgId, contentId, "CFB", null);
            CustomLog.fcmLog(TAG, "Cannot handle notification with Data: " + ((data != null) ? data.toString() : null));
        }
    }


    /**
     * On API 26 and later, uses the requested channel id in lowercase if that channel already
     * exists. If it does not exist, or the lookup throws (for example on a null channelId or
     * manager), it creates the fallback channel and builds on it. Below API 26 channels do not
     * exist, so the builder gets a null channel id.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId,
                                                            NotificationManager notificationManager) {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id="";
            try {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId.toLowerCase());
                if(notificationChannel!=null){
                    id = channelId.toLowerCase();
                    notificationBuilder = new NotificationCompat.Builder(context, id);
                }else{
                    NotificationChannelHandler.createFcmNotificationChannel(notificationManager, "steroid", context.getString(R.string.app_name));
                    notificationBuilder = new NotificationCompat.Builder(context, "steroid");
                }
            }catch (Exception e){
                NotificationChannelHandler.createFcmNotificationChannel(notificationManager, "steroid", context.getString(R.string.app_name));
                notificationBuilder = new NotificationCompat.Builder(context, "steroid");
            }
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, null);
        }
        return notificationBuilder;
    }

    /**
     * Returns the first handler whose isAcceptable is true, or null when none accepts;
     * prepareNotification treats null as invalid data.
     */
    private static NotificationHandler getNotificationHandler(Context context, Intent intent) {
        for (NotificationHandler handler : AppModule.getInstance().getNotificationHandlers()) {
            if (handler.isAcceptable(context, intent)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * A handler matches when its getByTag returns non-null for the tag. The first match in list
     * order wins, and null means no handler claims the tag.
     */
    public static NotificationHandler getNotificationHandlerByTag(String tag) {
        for (NotificationHandler handler : AppModule.getInstance().getNotificationHandlers()) {
            if (handler.getByTag(tag) != null) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Picks the format by substring checks on the lowercased URL: ".png" is checked first, then
     * ".jpg" or ".jpeg", then ".webp", with PNG for anything else or a null URL. Example:
     * "a.webp?x=.jpg" encodes as JPEG, because the jpg check comes before webp. The image must be
     * non-null.
     */
    private static byte[] bitmapToBytes(String imageUrl, Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (imageUrl != null) {
            if (imageUrl.toLowerCase().contains(".png")) {
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else if (imageUrl.toLowerCase().contains(".jpg") || imageUrl.toLowerCase().contains(".jpeg")) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } else if (imageUrl.toLowerCase().contains(".webp")) {
                image.compress(Bitmap.CompressFormat.WEBP, 100, stream);
            } else {
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        } else {
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return stream.toByteArray();
    }

    /**
     * Makes at most six attempts, with retry running from 0 through 5, and retries only when an
     * exception is thrown. A stream that decodes to null is returned at once without a retry.
     * Returns null once every attempt has failed.
     */
    private static Bitmap getBitmap(String srcUrl) {
        Bitmap bitmap = null;
        int retry = 0;
        while (retry <= 5) {
            HttpURLConnection connection = null;
            InputStream input = null;
            try {
                URL url = new URL(srcUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                // The connection and the stream are released on both the success path and the
                // failure path, before returning or trying again.
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        CustomLog.fcmLog(TAG, "-->" + "getBitmap" + "-->" + e.getMessage());
                    }
                }
                return bitmap;
            } catch (Exception e) {
                retry++;
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        CustomLog.fcmLog(TAG, "-->" + "getBitmap" + "-->" + ex.getMessage());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends an implicit broadcast under the constant action, carrying the message id, this app's
     * package name and the event name.
     */
    public static void sendFeedback(Context context, String msgId, String eventName) {
        Intent sIntent = new Intent();
        sIntent.setAction(STEROID_TO_TA_FEEDBACK_BROADCAST);
        sIntent.putExtra("26", msgId);
        sIntent.putExtra("packageName", context.getPackageName());
        sIntent.putExtra("eventName", eventName);
        context.getApplicationContext().sendBroadcast(sIntent);
    }

    /**
     * First targets the specific browser package named here; if starting it throws, for example
     * because it is not installed, falls back to a plain ACTION_VIEW and lets the system choose.
     * FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity. If both attempts
     * fail, the failure is only logged.
     */
    public static void redirectToBrowser(String link, Context mContext) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setPackage("com.android.chrome");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
            } catch (Exception ex) {
                CustomLog.fcmLog(TAG, "-->" + "redirectToBrowser" + "-->" + e.getMessage());
                CustomLog.exceptionLog("SteroidException: " + ex.getClass().getName(), ex);
            }
        }
    }

    /**
     * Performs a blocking GET and returns the body as text, or null on any exception; on Android
     * it cannot run on the main thread.
     */
    public static String makeServiceCall(String reqUrl) {
        String response = null;

        try {
            URL url = new URL(reqUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            response = convertStreamToString(in);
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            response = null;
        }

        return response;
    }

    /**
     * Reads line by line and appends '\n' after each line, so non-empty output always ends in a
     * newline and "\r\n" endings become "\n". A read error returns whatever text was read so far.
     * Decoding uses the platform default charset.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
        return sb.toString();
    }

    /**
     * When the stored base URL is empty, a fixed default is returned without any path or query.
     * Otherwise the path is appended, plus the "contenturi" suffix when a content id is present,
     * then the content id parameter and utm_source, which defaults to "str".
     */
    private static String buildAroundWebUrl(String path, String contentId) {
        String aroundWebUrl = AppModulePreferences.getInstance().getUrl("aw_base_url");
        if (TextUtils.isEmpty(aroundWebUrl)) {
            aroundWebUrl = "https://web-portal.example";
        } else {
            if (!TextUtils.isEmpty(path)) {
                aroundWebUrl = aroundWebUrl + "/" + path;
                if (!TextUtils.isEmpty(contentId)) {
                    aroundWebUrl = aroundWebUrl + AppModulePreferences.getInstance().getString("contenturi");
                }
            }
            Uri.Builder builder = Uri.parse(aroundWebUrl).buildUpon();
            if (!TextUtils.isEmpty(contentId)) {
                builder.appendQueryParameter(AppModulePreferences.getInstance().getString("contentid"), contentId);
            }
            String utm_source = AppModulePreferences.getInstance().getUrl("utm_source");
            builder.appendQueryParameter("utm_source", TextUtils.isEmpty(utm_source) ? "str" : utm_source);
            aroundWebUrl = builder.build().toString();
        }
        return aroundWebUrl;
    }
}
