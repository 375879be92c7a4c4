/*
 * Stand-in for the launcher base's Utilities class (obfuscated as com.android.launcher3.bn).
 * The launcher base is not available; only the members this project calls are here.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public final class bn {

    /** Launcher preferences file; LauncherUtils.getPrefs reads the same one. */
    static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";

    /** At least Android 8.1 (reading the wallpaper needs the storage permission). */
    public static boolean a = Build.VERSION.SDK_INT >= 27;

    /** At least Android 8.0. */
    public static boolean b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** At least Android 6.0. */
    public static boolean e = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /** At least Android 5.1. */
    public static boolean f = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;

    /** At least Android 8.0 (notification dots). */
    public static boolean g = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    private bn() {
    }

    /** isRtl: true when the layout direction of the resources is right to left. */
    public static boolean a(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** pxFromSp: converts a size in sp to pixels. */
    public static float b(float size, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics);
    }

    /** getPrefs: the launcher's own SharedPreferences. */
    public static SharedPreferences c(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }
}
