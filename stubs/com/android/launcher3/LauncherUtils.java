/*
 * Stand-in for the launcher base's LauncherUtils helper (com.android.launcher3.LauncherUtils).
 * The launcher base is not available; only the members this project calls are here.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class LauncherUtils {

    public static boolean atLeastOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** The launcher's preferences: the same file as bn.c(Context). */
    public static SharedPreferences getPrefs(Context context) {
        return bn.c(context);
    }
}
