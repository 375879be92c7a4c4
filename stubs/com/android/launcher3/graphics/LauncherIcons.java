/*
 * Stand-in for the launcher base's LauncherIcons (com.android.launcher3.graphics.LauncherIcons).
 * Only the members this project calls are here.
 */
package com.android.launcher3.graphics;

public class LauncherIcons {

    /** Drops the cached themed icon container: this stand-in caches none. */
    public static void resetAppContainer() {
    }
}
