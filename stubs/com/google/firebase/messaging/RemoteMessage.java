// Stand-in for the Firebase messaging message (com.google.firebase.messaging.RemoteMessage): the
// real SDK is not served. It carries the data map of one push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * The message's data payload: every string entry of the bundle it was built from.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
