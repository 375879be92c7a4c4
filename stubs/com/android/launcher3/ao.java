/*
 * Stand-in for the launcher base's LauncherModel (obfuscated as com.android.launcher3.ao).
 * The launcher base is not available; only the members this project calls are here.
 */
package com.android.launcher3;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class ao {

    private static HandlerThread sWorkerThread;

    /** getWorkerLooper: the looper of the launcher's background thread. */
    public static synchronized Looper g() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("launcher-loader", Process.THREAD_PRIORITY_BACKGROUND);
            sWorkerThread.start();
        }
        return sWorkerThread.getLooper();
    }

    /** forceReload: this stand-in loads nothing ahead, so there is nothing to drop. */
    public void b() {
    }
}
