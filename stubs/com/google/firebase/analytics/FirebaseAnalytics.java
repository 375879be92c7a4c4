// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): the real SDK
// is not served. Logged events are written to logcat, readable; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * logEvent(String, Bundle).
     */
    public void a(String name, Bundle params) {
        StringBuilder text = new StringBuilder(String.valueOf(name));
        if (params != null) {
            text.append(' ').append('{');
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
                first = false;
            }
            text.append('}');
        }
        Log.i(TAG, "logEvent " + text);
    }
}
