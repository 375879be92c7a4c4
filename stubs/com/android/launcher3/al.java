/*
 * Stand-in for the launcher base's Application class (obfuscated as com.android.launcher3.al).
 * The launcher base is not available; a plain Application is all this project needs.
 */
package com.android.launcher3;

import android.app.Application;

public class al extends Application {

    public al() {
    }
}
