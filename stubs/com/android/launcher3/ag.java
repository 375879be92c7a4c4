/*
 * Stand-in for the launcher base's LauncherAppState (obfuscated as com.android.launcher3.ag):
 * the process-wide holder of the icon cache, the model and the device profile.
 */
package com.android.launcher3;

import android.content.Context;

public class ag {

    private static ag sInstance;

    private final Context mContext;
    private final v mIconCache = new v();
    private final ao mModel = new ao();
    private ab mInvariantDeviceProfile;

    private ag(Context context) {
        mContext = context;
    }

    /** getInstance. */
    public static synchronized ag a(Context context) {
        if (sInstance == null) {
            sInstance = new ag(context.getApplicationContext());
        }
        return sInstance;
    }

    /** getIconCache. */
    public v c() {
        return mIconCache;
    }

    /** getModel. */
    public ao d() {
        return mModel;
    }

    /** getInvariantDeviceProfile: built on first use. */
    public synchronized ab f() {
        if (mInvariantDeviceProfile == null) {
            mInvariantDeviceProfile = new ab(mContext);
        }
        return mInvariantDeviceProfile;
    }

    /** Drops the profile, so that the next f() builds it anew from the saved settings. */
    public synchronized void invalidateInvariantDeviceProfile() {
        mInvariantDeviceProfile = null;
    }
}
