/*
 * Stand-in for the launcher base's IconCache (obfuscated as com.android.launcher3.v).
 * The launcher base is not available; this stand-in caches no icons.
 */
package com.android.launcher3;

public class v {

    /** Flushes the cached icons: this stand-in holds none. */
    public void b() {
    }
}
