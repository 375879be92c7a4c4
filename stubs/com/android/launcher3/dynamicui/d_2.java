/*
 * Stand-in for the launcher base's wallpaper colour info (obfuscated as
 * com.android.launcher3.dynamicui.d_2). Only the members this project calls are here.
 */
package com.android.launcher3.dynamicui;

import android.content.Context;

public class d_2 {

    private static d_2 sInstance;

    /** getInstance. */
    public static synchronized d_2 a(Context context) {
        if (sInstance == null) {
            sInstance = new d_2();
        }
        return sInstance;
    }

    /** Refreshes the colours taken from the wallpaper: this stand-in extracts none. */
    public void b(boolean notify) {
    }
}
