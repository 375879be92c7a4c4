/*
 * Queues feedback and real-time records as one JSON array string in the FcmFeedback preferences
 * and sends the whole queue in a single POST. storeFcmFeedBack and sendRealTimeEvent both append
 * through addRecord and then call sendPendingRecords. The static sIsSending flag, guarded by the
 * class lock, keeps a single request in flight. Each request remembers how many records it took,
 * and on a 2xx reply removeSentRecords drops exactly that many from the front, so records appended
 * meanwhile survive. On failure or refusal nothing is removed, and the next stored record triggers
 * a send of the whole queue again.
 */
package com.rallenex.common.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Push feedback and content events. Each record is kept in a local store first, then the whole
 * store is sent to the feedback endpoint the saved config names ("sqlendpoint"); records leave the
 * store only once the endpoint has accepted them. Without an endpoint they stay stored.
 */
public class FcmNotificationUtil {

    private static final String TAG = "FcmNotificationUtil";
    private static final String FEEDBACK_PREFS = "FcmFeedback";
    private static final String PENDING_RECORDS = "pending_records";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on first use and shared by every request.
     */
    private static OkHttpClient sHttpClient;
    /**
     * True from the moment a request is prepared until its callback finishes; it is read and
     * written only under the class lock.
     */
    private static boolean sIsSending;

    /**
     * Keeps one feedback record, e.g. "11" received, "7" opened, "6" dismissed, "98" notifications
     * off, "99" not handled, "4" downloaded; kind is "CFB" (campaign feedback) or "EVT" (event),
     * module is null or the part of the launcher that reports it.
     */
    public static void storeFcmFeedBack(Context context, String eventCode, String msgId, String contentId,
                                        String kind, String module) {
        JSONObject record = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null msgId, contentId or
            // module leaves that key out of the record.
            record.put("event", eventCode);
            record.put("msg_id", msgId);
            record.put("content_id", contentId);
            record.put("kind", kind);
            record.put("module", module);
            // The time the event happened, not the time it is sent.
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            return;
        }
        CustomLog.fcmLog(TAG, "storeFcmFeedBack: " + record);
        addRecord(context, record);
        // Each store starts a send attempt; if a request is already in flight, the attempt returns
        // at once and this record waits for a later call.
        sendPendingRecords(context);
    }

    /**
     * Reports at once what the user did with a piece of store content: action "V" viewed, "I"
     * installed or applied; source names the screen family, e.g. "STR".
     */
    public static void sendRealTimeEvent(Context context, String contentId, String action, String source) {
        JSONObject record = new JSONObject();
        try {
            // The kind "RT" tells these records apart from CFB and EVT records in the same queue.
            record.put("kind", "RT");
            record.put("content_id", contentId);
            record.put("action", action);
            record.put("source", source);
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            return;
        }
        CustomLog.fcmLog(TAG, "sendRealTimeEvent: " + record);
        addRecord(context, record);
        sendPendingRecords(context);
    }

    private static SharedPreferences getFeedbackPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FEEDBACK_PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized JSONArray getPendingRecords(Context context) {
        String pending = getFeedbackPrefs(context).getString(PENDING_RECORDS, null);
        // A missing or empty value gives an empty array; an unparseable one is logged, treated as
        // empty, and overwritten by the next write.
        if (!TextUtils.isEmpty(pending)) {
            try {
                return new JSONArray(pending);
            } catch (JSONException e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
        return new JSONArray();
    }

    /**
     * Static synchronized methods lock FcmNotificationUtil.class, the same monitor the send path
     * takes, so this read-append-write cannot interleave with removeSentRecords.
     */
    private static synchronized void addRecord(Context context, JSONObject record) {
        JSONArray pending = getPendingRecords(context);
        pending.put(record);
        // apply updates the in-memory value at once, so the next getPendingRecords already sees
        // the appended record.
        getFeedbackPrefs(context).edit().putString(PENDING_RECORDS, pending.toString()).apply();
    }

    /**
     * Drops the first sentCount records: the ones sent; records added meanwhile stay.
     */
    private static synchronized void removeSentRecords(Context context, int sentCount) {
        JSONArray pending = getPendingRecords(context);
        JSONArray kept = new JSONArray();
        // With sentCount 5 and 7 records stored, indices 5 and 6 (the two added during the
        // request) are kept; when no more than sentCount are stored, the queue ends up empty.
        for (int i = sentCount; i < pending.length(); i++) {
            kept.put(pending.opt(i));
        }
        getFeedbackPrefs(context).edit().putString(PENDING_RECORDS, kept.toString()).apply();
    }

    /**
     * Built fresh for every request and sent next to the events array.
     */
    private static JSONObject getDeviceInfo(Context context) throws JSONException {
        AppModulePreferences appModulePreferences = AppModulePreferences.getInstance();
        JSONObject device = new JSONObject();
        device.put("unique_id", Utils.getUniqueId());
        device.put("gaid", appModulePreferences.getGoogleAdId());
        device.put("imei", appModulePreferences.getString("imei0"));
        device.put("mcc", appModulePreferences.getInt("mcc0"));
        device.put("mnc", appModulePreferences.getInt("mnc0"));
        device.put("token_source_anum", appModulePreferences.getInt("token_source_anum"));
        device.put("package", context.getPackageName());
        return device;
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = AppModule.getInstance().okHttpClientWithoutCache();
        }
        return sHttpClient;
    }

    /**
     * Posts every stored record in one request; one request at a time, and a record that arrives
     * while one is under way goes with the next.
     */
    private static void sendPendingRecords(Context context) {
        final Context appContext = context.getApplicationContext();
        // Checked before taking the lock; without an endpoint nothing is sent and the queue stays
        // intact.
        String endpoint = AppModulePreferences.getInstance().getUrl("sqlendpoint");
        if (TextUtils.isEmpty(endpoint)) {
            CustomLog.fcmLog(TAG, "sendPendingRecords: no feedback endpoint in the config yet, records kept");
            return;
        }
        final int sentCount;
        String body;
        // The busy check, the snapshot of the queue and setting the flag all happen under one
        // lock, so two callers can never send the same records.
        synchronized (FcmNotificationUtil.class) {
            if (sIsSending) {
                return;
            }
            JSONArray pending = getPendingRecords(appContext);
            if (pending.length() == 0) {
                return;
            }
            try {
                JSONObject payload = new JSONObject();
                payload.put("device", getDeviceInfo(appContext));
                payload.put("events", pending);
                body = payload.toString();
            } catch (JSONException e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                return;
            }
            // Taken from the same snapshot that forms the body; removeSentRecords relies on that
            // match.
            sentCount = pending.length();
            sIsSending = true;
        }
        Request request;
        try {
            // url() throws IllegalArgumentException for a malformed endpoint; the flag must then
            // be reset, or no later send could ever start.
            request = new Request.Builder().url(endpoint).post(RequestBody.create(JSON, body)).build();
        } catch (IllegalArgumentException e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            synchronized (FcmNotificationUtil.class) {
                sIsSending = false;
            }
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks run off the
        // calling thread.
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CustomLog.network(TAG, "Feedback not sent, kept for the next try: " + e.getMessage());
                synchronized (FcmNotificationUtil.class) {
                    // Only the flag is reset; the queue is left for the next attempt.
                    sIsSending = false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Success is read before close; the body is never read, and closing releases the
                // connection.
                boolean isSent = response.isSuccessful();
                response.close();
                synchronized (FcmNotificationUtil.class) {
                    // Only a 2xx reply removes records.
                    if (isSent) {
                        removeSentRecords(appContext, sentCount);
                    } else {
                        CustomLog.network(TAG, "Feedback refused with code " + response.code() + ", kept for the next try");
                    }
                    sIsSending = false;
                }
            }
        });
    }
}
