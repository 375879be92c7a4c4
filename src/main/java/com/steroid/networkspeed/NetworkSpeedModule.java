/*
 * Keeps the user's on/off choice for the speed display in private SharedPreferences and starts or
 * stops NetworkSpeedService. The setting and the service are separate: changing the flag starts or
 * stops nothing, so callers pair setNetworkSpeedEnable with startNetworkMonitoring or
 * stopNetworkMonitoring themselves. Whether the service runs is read from a static flag the
 * service keeps.
 */
package com.steroid.networkspeed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The internet speed feature: a persisted on/off setting and the service that shows the current
 * data speed in an ongoing notification while it runs.
 */
public class NetworkSpeedModule {

    /**
     * Preferences file and key; changing either makes stored choices unreadable, and the setting
     * falls back to off.
     */
    private static final String NETWORK_SPEED_PREFS = "NetworkSpeedModule";
    private static final String NETWORK_SPEED_ENABLED = "network_speed_enabled";

    /**
     * The application context is used, so every caller reaches the same preferences file whatever
     * Context it passes.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NETWORK_SPEED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Off until the user turns it on.
     */
    public boolean isNetworkSpeedEnabled(Context context) {
        return getPrefs(context).getBoolean(NETWORK_SPEED_ENABLED, false);
    }

    public void setNetworkSpeedEnable(Context context, boolean isEnabled) {
        // apply writes to disk asynchronously, but a later isNetworkSpeedEnabled in this process
        // sees the new value at once.
        getPrefs(context).edit().putBoolean(NETWORK_SPEED_ENABLED, isEnabled).apply();
    }

    public boolean isDataSpeedServiceActive(Context context) {
        // The context is not used; the answer comes from the service's static flag, which is true
        // from its onCreate until its onDestroy.
        return NetworkSpeedService.isRunning();
    }

    /**
     * Starts the speed service. isVisible tells whether the caller is on screen: only then may a
     * plain service be started on Android O and later; otherwise it is started as a foreground
     * service, which it becomes at once anyway.
     */
    public void startNetworkMonitoring(Context context, boolean isVisible) {
        Intent intent = new Intent(context, NetworkSpeedService.class);
        // Below Android O, or when the caller is visible, a plain startService is used.
        if (!isVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stopNetworkMonitoring(Context context) {
        // Stopping leads to the service's onDestroy, which removes the notification and clears the
        // running flag.
        context.stopService(new Intent(context, NetworkSpeedService.class));
    }
}
