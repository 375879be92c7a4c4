/*
 * Stand-in for the launcher base's MainThreadExecutor (obfuscated as com.android.launcher3.aw):
 * the looper executor on the main looper.
 */
package com.android.launcher3;

import android.os.Looper;

import com.android.launcher3.k.p;

public class aw extends p {

    public aw() {
        super(Looper.getMainLooper());
    }
}
