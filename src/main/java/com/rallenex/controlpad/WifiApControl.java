/*
 * Looks up the three hotspot methods once, when the class loads, and keeps them in static fields;
 * isApSupported requires all three. getApControl is the only way to get an instance, so every
 * instance wraps a non-null WifiManager on a platform where all three methods were found. Each
 * wrapper turns any reflective failure into a logged default instead of an exception.
 */
package com.rallenex.controlpad;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.rallenex.common.CustomLog;

import java.lang.reflect.Method;

/**
 * Reaches the hidden hotspot (Wi-Fi access point) methods of WifiManager by reflection. Where the
 * platform does not have all of them, getApControl returns null and the hotspot tile is left out.
 */
public class WifiApControl {
    private static final String TAG = "WifiApControl";

    private static Method isWifiApEnabledMethod;
    private static Method setWifiApEnabledMethod;
    private static Method getWifiApConfigurationMethod;

    static {
        try {
            isWifiApEnabledMethod = WifiManager.class.getMethod("isWifiApEnabled");
            // If an earlier lookup throws, the later ones never run and stay null, so support
            // reads as false.
            setWifiApEnabledMethod = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            getWifiApConfigurationMethod = WifiManager.class.getMethod("getWifiApConfiguration");
        } catch (NoSuchMethodException e) {
            CustomLog.d(TAG, "Hotspot control not available = " + e);
        }
    }

    private final WifiManager mWifiManager;

    private WifiApControl(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public static boolean isApSupported() {
        return isWifiApEnabledMethod != null && setWifiApEnabledMethod != null
                && getWifiApConfigurationMethod != null;
    }

    public static WifiApControl getApControl(WifiManager wifiManager) {
        if (wifiManager == null || !isApSupported()) {
            return null;
        }
        return new WifiApControl(wifiManager);
    }

    public boolean isWifiApEnabled() {
        try {
            // Any failure reads as off, including an exception thrown by the hidden method or a
            // null result that fails to unbox.
            return (Boolean) isWifiApEnabledMethod.invoke(mWifiManager);
        } catch (Exception e) {
            CustomLog.d(TAG, "isWifiApEnabled failed = " + e);
            return false;
        }
    }

    public WifiConfiguration getWifiApConfiguration() {
        try {
            // A failure gives null, the same as a platform that returns no configuration.
            return (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
        } catch (Exception e) {
            CustomLog.d(TAG, "getWifiApConfiguration failed = " + e);
            return null;
        }
    }

    /**
     * Returns false when the platform refuses the change, so the caller can open the tethering
     * screen instead.
     */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            // A thrown exception and a null result both come back as false, like a refusal.
            return (Boolean) setWifiApEnabledMethod.invoke(mWifiManager, config, enabled);
        } catch (Exception e) {
            CustomLog.d(TAG, "setWifiApEnabled failed = " + e);
            return false;
        }
    }
}
