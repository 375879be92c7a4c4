/*
 * Stand-in for the launcher base's IconShapeOverride (com.android.launcher3.graphics.IconShapeOverride).
 * Only the members this project calls are here. Where the base restarts its process to apply a
 * new shape, this stand-in keeps the process and tells the launcher to reload its icons.
 */
package com.android.launcher3.graphics;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.launcher3.bn;

public class IconShapeOverride {

    public static final String KEY_PREFERENCE = "pref_override_icon_shape";

    /** Saves the chosen shape path, then has the launcher reload its icons. */
    public static class OverrideApplyHandler implements Runnable {

        private final Context mContext;
        private final String mValue;

        public OverrideApplyHandler(Context context, String value) {
            mContext = context;
            mValue = value;
        }

        @Override
        public void run() {
            bn.c(mContext).edit().putString(KEY_PREFERENCE, mValue).commit();
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_change_icon_shape"));
        }
    }
}
