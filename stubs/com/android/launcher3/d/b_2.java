/*
 * Stand-in for the launcher base's feature flags (obfuscated as com.android.launcher3.d.b_2).
 * The launcher base is not available; only the flags this project reads and writes are here.
 */
package com.android.launcher3.d;

public class b_2 {

    /** All apps are opened by swiping up (no all-apps button in the hotseat). */
    public static boolean e = true;

    /** The search bar is shown on the first home screen. */
    public static boolean f = true;

    /** The default icon pack is in use (the icon shape override applies). */
    public static boolean h = true;
}
