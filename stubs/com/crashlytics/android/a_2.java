// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), named as the decompiled code
// uses it: the real SDK is not served. Log lines and logged exceptions go to logcat only.
package com.crashlytics.android;

import android.util.Log;

public class a_2 {

    private static final String TAG = "Crashlytics";

    /**
     * Crashlytics.log(String).
     */
    public static void a(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Crashlytics.logException(Throwable).
     */
    public static void a(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
