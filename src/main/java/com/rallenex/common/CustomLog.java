/*
 * Static logging wrappers that send messages to logcat or Crashlytics, each guarded by a
 * compile-time flag. Every flag is currently true, so each method logs; setting one to false
 * silences that group wherever it is called.
 */
package com.rallenex.common;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CustomLog {

    /**
     * Guards crashlytics and crashlyticsException, which write to Crashlytics rather than logcat.
     */
    private static final boolean CRASHLYTICS_LOG = true;

    private static final boolean DEBUG_API_CALL_TIME = true;

    /**
     * The boxed Boolean flags are unboxed in each if test, behaving like the primitive ones.
     */
    private static final Boolean DEBUG = true;

    private static final Boolean DEBUG_ANALYTICS_LOG = true;

    private static final Boolean DEBUG_NETWORK_LOG = true;

    /**
     * Also read by AppModule through getDebugInterceptor to decide whether its HTTP clients log
     * full bodies.
     */
    private static final Boolean DEBUG_NETWORK_INTERCEPTOR = true;

    private static final Boolean DEBUG_ST_DEFAULT = true;

    private static final Boolean DEBUG_CAB = true;

    public static final Boolean DEBUG_FCM_LOG = true;

    public static final Boolean DEBUG_EXCEPTION_LOG = true;

    private static final boolean DEBUG_CONNECTION_ERROR = true;

    public static void analyticsDebug(String TAG, String message) {
        if (DEBUG_ANALYTICS_LOG) Log.d(TAG, message);
    }

    public static void apiCallStartTime(String TAG, String message) {
        if (DEBUG_API_CALL_TIME) Log.d(TAG, message);
    }

    public static void cab(String TAG, String message) {
        if (DEBUG_CAB) Log.d(TAG, message);
    }

    public static void connectionError(String TAG, String message) {
        // Logs at info level with "connectionError " before the message.
        if (DEBUG_CONNECTION_ERROR)
            Log.i(TAG, "connectionError "+ message);
    }

    public static void crashlytics(String message) {
        if (CRASHLYTICS_LOG) Crashlytics.log(message);
    }

    public static void crashlyticsException(Throwable throwable) {
        if (CRASHLYTICS_LOG) Crashlytics.logException(throwable);
    }

    public static void d(String TAG, String message) {
        if (DEBUG) Log.d(TAG, message);
    }

    public static void e(String TAG, String message) {
        if (DEBUG) Log.e(TAG, message);
    }

    public static void exceptionLog(String TAG, Throwable ex) {
        if (DEBUG_EXCEPTION_LOG)
            Log.e(TAG, ex.getMessage(), ex);
    }

    public static void fcmLog(String TAG, String message) {
        if (DEBUG_FCM_LOG) Log.d(TAG, message);
    }

    public static boolean getDebugInterceptor() {
        return DEBUG_NETWORK_INTERCEPTOR;
    }

    public static void i(String TAG, String message) {
        if (DEBUG) Log.i(TAG, message);
    }

    public static void interceptor(String TAG, String message) {
        if (DEBUG_NETWORK_INTERCEPTOR) Log.d(TAG, message);
    }

    public static void loadMoreIssue(String TAG, String message) {
        // No flag guards this one, so it always logs at verbose level.
        Log.v(TAG, message);
    }

    public static void network(String TAG, String message) {
        if (DEBUG_NETWORK_LOG) Log.d(TAG, message);
    }

    public static void stdefault(String TAG, String message) {
        // Appends ":stdefault" to the tag, so tag "Home" logs as "Home:stdefault".
        if (DEBUG_ST_DEFAULT) Log.i(TAG + ":stdefault", message);
    }

    public static void v(String TAG, String message) {
        if (DEBUG) Log.v(TAG, message);
    }

    public static void w(String TAG, String message) {
        if (DEBUG) Log.w(TAG, message);
    }
}
