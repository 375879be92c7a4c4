/*
 * Reports whether the device has Wi-Fi switched on or mobile data enabled, through a lazily
 * created single instance. isWiFiOrDataTurnedOn asks WifiManager first and falls back to
 * checkDataEnabled only when Wi-Fi is off. checkDataEnabled reaches the telephony service's
 * getDataEnabled method by reflection, passing the current subscription ID on multi-SIM devices.
 * Any failure during the lookup or the call is logged and treated as data disabled.
 */
package com.rallenex.common.connectivity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.rallenex.common.CustomLog;
import com.rallenex.steroid.SteroidUtilities;

import java.lang.reflect.Method;

public class InternetConnectionForBSM {
    /**
     * Holds the single instance, which is created on the first getInstance call and never cleared.
     */
    static InternetConnectionForBSM mNotifyInternetConnection;

    private InternetConnectionForBSM() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized InternetConnectionForBSM getInstance() {
        if (mNotifyInternetConnection == null) {
            mNotifyInternetConnection = new InternetConnectionForBSM();
        }
        return mNotifyInternetConnection;
    }

    /**
     * Returns the mobile data switch state by calling getDataEnabled on the runtime
     * TelephonyManager class. The method is looked up with getDeclaredMethod, so only methods
     * declared on that exact class are found. A missing method, a failed invoke or a null service
     * ends in the catch block and leaves the result false.
     */
    private boolean checkDataEnabled(Context context) {
        boolean mobileDataEnabled = false; // Assume disabled

        TelephonyManager telephonyService = (TelephonyManager)
                                                    context.getSystemService(Context.TELEPHONY_SERVICE);

        // Condition check for Android M and above to check the data connectivity

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // On multi-SIM devices the int overload is used, so the answer refers to the
                // subscription that SteroidUtilities reports as current.
                if (SteroidUtilities.isMultiSim(context)) {
                    Class<?> telClass = null;
                    String className = telephonyService.getClass().getName();
                    telClass = Class.forName(className);
                    Method method = telClass
                            .getDeclaredMethod("getDataEnabled",
                                    int.class);
                    // setAccessible lets the invoke succeed even when the method is not public.
                    method.setAccessible(true);

                    if (method != null) {
                        mobileDataEnabled = ((Boolean) method.invoke(
                                telephonyService, SteroidUtilities.getCurrentSubscriptionID(context))).booleanValue();
                    }
                } else {
                    Class<?> telClass = null;
                    String className = telephonyService.getClass().getName();
                    telClass = Class.forName(className);
                    Method method = telClass
                            .getDeclaredMethod("getDataEnabled");

                    if (method != null) {
                        method.setAccessible(true);
                        mobileDataEnabled = ((Boolean) method.invoke(telephonyService))
                                .booleanValue();
                    }
                }
            } catch (Exception e) {
                // Every exception, including ClassNotFoundException and NoSuchMethodException, is
                // logged here, and the method still returns false.
                CustomLog.exceptionLog(
                        "SteroidException: " + e.getClass().getName(), e);
            }
        } else {
            // Below Android M the same reflective lookup runs, with the same split between the
            // multi-SIM and single-SIM paths.
            try {
                if (SteroidUtilities.isMultiSim(context)) {
                    Class<?> telClass = null;
                    String className = telephonyService.getClass().getName();
                    telClass = Class.forName(className);
                    Method method = telClass
                            .getDeclaredMethod("getDataEnabled",
                                    int.class);
                    method.setAccessible(true);

                    if (method != null) {
                        mobileDataEnabled = ((Boolean) method.invoke(
                                telephonyService, SteroidUtilities.getCurrentSubscriptionID(context))).booleanValue();
                    }
                } else {
                    Class<?> telClass = null;
                    String className = telephonyService.getClass().getName();
                    telClass = Class.forName(className);
                    Method method = telClass
                            .getDeclaredMethod("getDataEnabled");

                    if (method != null) {
                        method.setAccessible(true);
                        mobileDataEnabled = ((Boolean) method.invoke(telephonyService))
                                .booleanValue();
                    }
                }
            } catch (Exception e) {
                CustomLog.exceptionLog(
                        "SteroidException: " + e.getClass().getName(), e);
            }
        }

        return mobileDataEnabled;
    }

    /*
     * This method is used to check the Wi-Fi or Mobile Data Enabled
     */
    public boolean isWiFiOrDataTurnedOn(Context context) {
        boolean result = false;

        // WifiManager is taken from the application context, so the service is not bound to the
        // caller's possibly short-lived context.
        Context appContext = context.getApplicationContext();
        WifiManager mWiFiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        // The reflective data check runs only when Wi-Fi is disabled, so with Wi-Fi on this
        // returns true without touching TelephonyManager.
        if (mWiFiManager.isWifiEnabled()) {
            result = true;
        } else if (checkDataEnabled(context)) {
            result = true;
        }
        return result;
    }
}
