// Stand-in for Fabric (io.fabric.sdk.android.Fabric), named as the decompiled code uses it: the
// real SDK is not served. It accepts the kits and sends nothing anywhere.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {

    private static c_2 sInstance;

    private c_2() {
    }

    /**
     * Fabric.with(Context, Kit...): starts the given kits; here it only notes them in the log.
     */
    public static synchronized c_2 a(Context context, Object... kits) {
        if (sInstance == null) {
            sInstance = new c_2();
        }
        Log.i("Fabric", "with " + (kits != null ? kits.length : 0) + " kit(s); nothing is sent");
        return sInstance;
    }
}
