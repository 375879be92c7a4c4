// Stand-in for Fabric: the real SDK is not served. It accepts the kits and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    /**
     * Starts the given kits; here it only notes them in the log.
     */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        Log.i("Fabric", "with " + (kits != null ? kits.length : 0) + " kit(s); nothing is sent");
        return sInstance;
    }
}
