/*
 * Builds the quick-settings tiles for the launcher's quick drawer and carries out the tap and
 * long-press actions behind them. getInitialTopPanelInfo makes one QuickSettingsInfo per toggle
 * from live system state: global and system settings, WifiManager, BluetoothAdapter,
 * LocationManager, NotificationManager and TelephonyManager. The set methods flip a toggle and
 * fall back to a system settings screen when the write is not allowed or throws. Mobile data is
 * read and written through TelephonyManager and SubscriptionManager methods found by reflection,
 * using per-subscription overloads on Lollipop or below or with several SIMs. Static fields carry
 * state between calls, so the order in which tiles are built matters.
 */
package com.rallenex.controlpad;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.launcher3.Launcher;
import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QuickSettingsUtilities {
    private static final String TAG = QuickSettingsUtilities.class.getName();
    public static final String ADJ_BRIGHTNESS_URI = "screen_auto_brightness_adj";
    public static final String ALARM_CLASS = "com.android.deskclock.DeskClock";
    public static final String ALARM_PACKAGE = "com.android.deskclock";
    public static final String CALENDAR_CLASS1 = "com.android.calendar.AllInOneActivity";
    public static final String CALENDAR_CLASS2 = "com.android.calendar.AllInOneActivity";
    public static final String CALENDAR_PACKAGE1 = "com.google.android.calendar";
    public static final String CALENDAR_PACKAGE2 = "com.android.calendar";
    public static final String CAMERA_CLASS1 = "com.android.camera.CameraLauncher";
    public static final String CAMERA_CLASS2 = "com.android.camera.CameraLauncher";
    public static final String CAMERA_CLASS3 = "com.android.camera.CameraLauncher";
    public static final String CAMERA_PACKAGE1 = "com.android.camera2";
    public static final String CAMERA_PACKAGE2 = "com.mediatek.camera";
    public static final String CAMERA_PACKAGE3 = "org.codeaurora.snapcam";
    public static final String DEFAULT_CAMERA_URI1 = "#Intent;action=android.media.action.STILL_IMAGE_CAMERA;end";
    public static final String DEFAULT_CAMERA_URI2 = "#Intent;action=android.intent.action.CAMERA_BUTTON;end";
    public static final String RECORDING_CLASS = "com.android.soundrecorder.SoundRecorder";
    public static final String RECORDING_PACKAGE = "com.android.soundrecorder";
    /**
     * Each tile built here is tagged with one of these strings through setTag.
     */
    public static final String TAG_FLIGHT = "flight_mode";
    public static final String TAG_WIFI = "wifi";
    public static final String TAG_BLUETOOTH = "bluetooth";
    public static final String TAG_MOBILE_DATA = "mobile_data";
    public static final String TAG_HOTSPOT = "hot_spot";
    public static final String TAG_LOCATION = "location";
    public static final String TAG_DND = "dnd";
    public static final String TAG_AUTO_ROTATE = "auto_rotate";
    /**
     * Compared against getSimState next to the platform SIM state constants; a state equal to this
     * value gets its own icon and title branch in both data tile builders.
     */
    public static final int SIM_STATE_NOT_READY = 6;
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static final String SETTINGS_CLASS_DATA_USAGE_SETTINGS = "com.android.settings.Settings$DataUsageSummaryActivity";
    private static final String SETTINGS_CLASS_HOTSPOT_TETHERING = "com.android.settings.TetherSettings";

    public static String MULTI_SIM_DATA_CALL_SUBSCRIPTION = "multi_sim_data_call";

    /**
     * Airplane flag last stored by getFlightModeSettingInfo. initDataState reads this field
     * instead of the setting, so its titles are current only if the flight tile was built first,
     * as getInitialTopPanelInfo does.
     */
    private static boolean mAirplaneMode = false;
    /**
     * Cached by whichever of the Wi-Fi tile builder, the Wi-Fi toggle or the hotspot toggle runs
     * first, then reused; updateHotSpot reads it directly and depends on it being set already.
     */
    private static WifiManager mWifiManager;
    /**
     * Dialog and builder of the latest write-settings prompt; each call to promptPermissionDialog
     * replaces both.
     */
    private static AlertDialog sDialog;
    private static AlertDialog.Builder sBuilder;
    /**
     * Hotspot state recorded by isApSupported and read by getHotSpotSettingInfo; no other method
     * in this class updates it.
     */
    private static boolean sIsTetherOn = false;
    public static final String ACTION_HOTSPOT = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * Wi-Fi state saved by updateHotSpot just before it turns Wi-Fi off to start the hotspot on M
     * and below; -1 means nothing is saved. When the hotspot is later stopped and this holds
     * WIFI_STATE_ENABLED, Wi-Fi is switched back on.
     */
    public static int STATE_OF_WIFI = -1;
    public static boolean RETAIN_CP = false;

    /**
     * Besides reporting support, this stores the current hotspot state in sIsTetherOn for the
     * hotspot tile. If getApControl returns null, support is false and sIsTetherOn keeps its
     * earlier value.
     */
    private static boolean isApSupported() {
        WifiApControl mApControl = WifiApControl.getApControl(mWifiManager);
        boolean isApSupported = false;
        if (mApControl != null) {
            sIsTetherOn = mApControl.isWifiApEnabled();
            isApSupported = WifiApControl.isApSupported();
        }
        return isApSupported;
    }

    private static QuickSettingsInfo getWiFiSettingInfo(Launcher launcher) {
        QuickSettingsInfo mWiFiSettingInfo = new QuickSettingsInfo();
        mWiFiSettingInfo.setTitle(launcher.getString(R.string.wifi_button_text));
        mWiFiSettingInfo.setIcon(R.drawable.quick_drawer_wifi);
        mWiFiSettingInfo.setTag(TAG_WIFI);
        // Cached from the application context, so later toggles reuse this instance.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // isWifiEnabled is true only in the fully enabled state, so a radio that is still turning
        // on shows as off.
        mWiFiSettingInfo.setState(mWifiManager.isWifiEnabled());
        return mWiFiSettingInfo;
    }

    private static QuickSettingsInfo getFlightModeSettingInfo(Launcher launcher) {
        QuickSettingsInfo mFlightModeSettingInfo = new QuickSettingsInfo();
        // Stored in the shared field as well as on the tile, because the data tile built later
        // reads mAirplaneMode to pick its no-service title.
        mAirplaneMode = Settings.Global.getInt(launcher.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        mFlightModeSettingInfo.setTitle(launcher.getString(R.string.flight_button_text));
        mFlightModeSettingInfo.setTag(TAG_FLIGHT);
        mFlightModeSettingInfo.setState(mAirplaneMode);
        mFlightModeSettingInfo.setIcon(R.drawable.quick_drawer_flight);
        return mFlightModeSettingInfo;
    }

    private static QuickSettingsInfo getBluetoothSettingInfo(Launcher launcher) {
        QuickSettingsInfo mBluetoothSettingInfo = new QuickSettingsInfo();
        mBluetoothSettingInfo.setTitle(launcher.getString(R.string.bt_button_text));
        mBluetoothSettingInfo.setIcon(R.drawable.quick_drawer_bluetooth);
        mBluetoothSettingInfo.setTag(TAG_BLUETOOTH);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter gets a tile whose state is left at the
        // QuickSettingsInfo default.
        if (defaultAdapter != null) {
            mBluetoothSettingInfo.setState(defaultAdapter.isEnabled());
        }
        return mBluetoothSettingInfo;
    }

    private static QuickSettingsInfo getLocationSettingInfo(Launcher launcher) {
        LocationManager locationManager = (LocationManager) launcher
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider decides the tile, so location that runs on the network provider
        // alone shows as off.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        QuickSettingsInfo mLocationSettingInfo = new QuickSettingsInfo();
        mLocationSettingInfo.setTitle(launcher.getString(R.string.location_button_text));
        mLocationSettingInfo.setIcon(R.drawable.quick_drawer_location);
        mLocationSettingInfo.setTag(TAG_LOCATION);
        mLocationSettingInfo.setState(gpsEnabled);
        return mLocationSettingInfo;
    }

    private static QuickSettingsInfo getDNDSettingInfo(Launcher launcher) {
        NotificationManager mNotificationManager =
                (NotificationManager) launcher.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        boolean isDNDEnabled;
        // Only the alarms-only filter counts as on; none, priority or all show the tile off with
        // the regular title.
        isDNDEnabled = mNotificationManager.getCurrentInterruptionFilter() ==
                NotificationManager.INTERRUPTION_FILTER_ALARMS;

        QuickSettingsInfo mDNDSettingInfo = new QuickSettingsInfo();
        // While on, the title itself changes to the alarms-only label.
        if (isDNDEnabled) {
            mDNDSettingInfo.setTitle(launcher.getString(R.string.alarm_only_button_text));
        } else {
            mDNDSettingInfo.setTitle(launcher.getString(R.string.dnd_button_text));
        }
        mDNDSettingInfo.setState(isDNDEnabled);
        mDNDSettingInfo.setIcon(R.drawable.quick_drawer_dnd);
        mDNDSettingInfo.setTag(TAG_DND);

        return mDNDSettingInfo;
    }

    private static QuickSettingsInfo getAutoRotateSettingInfo(Launcher launcher) {
        boolean autoRotate = false;
        ContentResolver cr = launcher.getApplicationContext().getContentResolver();
        // Any nonzero stored value counts as on, and a missing setting reads as 0, which is off.
        autoRotate = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
        QuickSettingsInfo mAutoRotateInfo = new QuickSettingsInfo();
        mAutoRotateInfo.setTitle(launcher.getString(R.string.auto_rotate_button_text));
        mAutoRotateInfo.setIcon(R.drawable.quick_drawer_autorotate);
        mAutoRotateInfo.setTag(TAG_AUTO_ROTATE);
        mAutoRotateInfo.setState(autoRotate);
        return mAutoRotateInfo;
    }

    private static QuickSettingsInfo getHotSpotSettingInfo(Launcher launcher) {
        QuickSettingsInfo mHotSpotSettingInfo = new QuickSettingsInfo();
        mHotSpotSettingInfo.setTitle(launcher.getString(R.string.hotspot_button_text));
        mHotSpotSettingInfo.setIcon(R.drawable.quick_drawer_hotspot);
        mHotSpotSettingInfo.setTag(TAG_HOTSPOT);
        // Correct only when isApSupported ran just before, because the flag is not read anywhere
        // else.
        if (sIsTetherOn) {
            mHotSpotSettingInfo.setState(true);
        } else {
            mHotSpotSettingInfo.setState(false);
        }
        return mHotSpotSettingInfo;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static QuickSettingsInfo getMobileDataSettingInfo(Launcher launcher) {
        QuickSettingsInfo mDataSettingInfo = new QuickSettingsInfo();
        mDataSettingInfo.setTag(TAG_MOBILE_DATA);
        // Icon, title and state all come from initDataState according to SIM state and permission.
        initDataState(launcher, mDataSettingInfo);
        return mDataSettingInfo;
    }

    /**
     * Reads the data switch through a getDataEnabled method found by reflection on the runtime
     * TelephonyManager class. On Lollipop or below, or with several SIMs, it calls the overload
     * that takes the default data subscription id; otherwise it calls the no-argument one. Any
     * lookup or invoke failure is swallowed and gives false, so false means off or unknown.
     */
    public static boolean isDataEnabled(Context context) {
        boolean isMobileDataEnable = false;
        try {
            TelephonyManager mPhone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod finds only methods declared on this exact runtime class, not
            // inherited ones; a missing method throws and ends in the catch below.
            Class localMobileDataClass = Class.forName(mPhone.getClass().getName());
            if (SteroidUtilities.isLollipopOrBelow() || SteroidUtilities.isMultiSim(context)) {
                Method getDataEnabled = localMobileDataClass.getDeclaredMethod("getDataEnabled", int.class);
                // Becomes 0 when getCurrentSubscriptionID cannot resolve the id.
                int sSubID = getCurrentSubscriptionID(context);
                if (getDataEnabled != null) {
                    // The result is unboxed here; a null return throws, and the catch turns that
                    // into false.
                    isMobileDataEnable = (Boolean) getDataEnabled.invoke(mPhone, sSubID);
                }
            } else {
                Method getDataEnabled = localMobileDataClass.getDeclaredMethod("getDataEnabled");
                if (getDataEnabled != null) {
                    isMobileDataEnable = (Boolean) getDataEnabled.invoke(mPhone);
                }
            }
        } catch (Exception e) {

        }
        return isMobileDataEnable;
    }

    /**
     * Opens the tethering screen of the settings app by explicit component; if that activity does
     * not exist, the failure is only logged.
     */
    public static void longClickHotSpotIcon(Context context) {
        Intent hotSportIntent = new Intent(Intent.ACTION_MAIN, null);
        hotSportIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final ComponentName hotSpotSettingsComp = new ComponentName(
                SETTINGS_PACKAGE, SETTINGS_CLASS_HOTSPOT_TETHERING);
        hotSportIntent.setComponent(hotSpotSettingsComp);
        try {
            context.startActivity(hotSportIntent);
        } catch (ActivityNotFoundException anf) {
            CustomLog.v(TAG, "Hotspot Activity is not present");
        }
    }

    /**
     * Explicit component for the data usage summary screen; setTurnOnOrOffData opens it whenever
     * data cannot be switched directly.
     */
    public static void longClickDataIcon(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            final ComponentName dataSettingsComp = new ComponentName(
                    SETTINGS_PACKAGE, SETTINGS_CLASS_DATA_USAGE_SETTINGS);
            intent.setComponent(dataSettingsComp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            CustomLog.v(TAG, "Data settings Activity is not present");
        }


    }

    /**
     * Opened by setOnOrOffFlightMode whenever the direct switch is not allowed or throws.
     */
    public static void longClickFlightIcon(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            context.startActivity(intent);

        } catch (ActivityNotFoundException anf) {
            CustomLog.e(TAG, "Activity not found : " + anf);
        }
    }

    /**
     * ActivityNotFoundException is not caught here, so it reaches the caller, including when
     * setEnableDisableLocation uses this as its fallback.
     */
    public static void longClickLocation(Context context) {
        Intent mLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(mLocationIntent);
    }

    /**
     * Flips location between off and high accuracy, judged by the GPS provider as the tile is.
     * Only a system app may write the secure location mode; any other app, or a refused write,
     * gets the location settings screen as on a long press.
     */
    public static void setEnableDisableLocation(Context context) {
        if (SteroidUtilities.isSteroidSystemApp(context)) {
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // For example, GPS off with network location on writes HIGH_ACCURACY, while GPS on
                // writes OFF.
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        gpsEnabled ? Settings.Secure.LOCATION_MODE_OFF : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            } catch (Exception e) {
                CustomLog.e(TAG, "setEnableDisableLocation, exception =" + e);
                longClickLocation(context);
            }
        } else {
            longClickLocation(context);
        }
    }

    /**
     * Flips Bluetooth from the adapter's current flag. enable and disable only start an
     * asynchronous change, so isEnabled may not reflect it straight after this returns. Without an
     * adapter nothing happens.
     */
    public static void setOnOrOfBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            } else {
                mBluetoothAdapter.enable();
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setOnOrOffFlightMode(Context context, boolean airplaneMode) {
        // Only the system app on KitKat or later tries the direct call; everyone else gets the
        // airplane settings screen.
        if (SteroidUtilities.isSteroidSystemApp(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Class mConnectivityManagerClass = null;
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // When no ConnectivityManager is returned, nothing is done, not even the fallback
            // screen.
            if (mConnectivityManager != null) {
                try {
                    mConnectivityManagerClass = mConnectivityManager.getClass();
                    // Found by reflection on the runtime class. A failed lookup, or a refusal
                    // raised inside invoke, ends in the catch, which opens the settings screen.
                    Method setAirplaneModeMethod = mConnectivityManagerClass.getDeclaredMethod(
                            "setAirplaneMode", boolean.class);
                    if (setAirplaneModeMethod != null) {
                        setAirplaneModeMethod.invoke(mConnectivityManager, !airplaneMode);
                    }
                } catch (Exception e) {
                    CustomLog.e(TAG, "API issue=" + e);
                    longClickFlightIcon(context);
                }
            }

        } else {
            longClickFlightIcon(context);
        }
    }

    /**
     * Flips Wi-Fi from its current enabled flag. Before Wi-Fi is enabled, an active hotspot is
     * stopped through turnOnOffHotspot. Any exception, such as a refused setWifiEnabled, opens the
     * Wi-Fi settings screen instead.
     */
    public static void setOnOrOffWIFI(Context context) {
        try {
            if (mWifiManager == null) {
                // Taken from the given context. Whichever context fills the cache first is the one
                // kept.
                mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            if (mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(false);
            } else {

                WifiApControl mApControl = WifiApControl.getApControl(mWifiManager);
                // If stopping the hotspot fails, turnOnOffHotspot has already opened the tethering
                // screen, and Wi-Fi is still switched on next.
                if (mApControl != null && mApControl.isWifiApEnabled()) turnOnOffHotspot(context, mApControl, false);
                mWifiManager.setWifiEnabled(true);
            }
        } catch (Exception e) {
            try {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(wifiIntent);
            } catch (ActivityNotFoundException anfe) {
                CustomLog.d(TAG, "Activity not found = " + anfe);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTurnOnOrOffData(Context context) {

        try {
            TelephonyManager mPhone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Checked first, even for the system app; when the permission is missing, asking for
            // it is the only effect of this tap.
            if (!SteroidUtilities.isReadPhoneStatePermissionGranted(context)) {
                SteroidUtilities.requestPhoneStatePermission(context);
            } else if (SteroidUtilities.isSteroidSystemApp(context)) {
                if ((SteroidUtilities.isLollipopOrBelow() || SteroidUtilities.isMultiSim(context))) {
                    // With no SIM present the toggle is skipped, and no fallback screen is opened.
                    if (mPhone == null || mPhone.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                        Method setDataEnabled = mPhone.getClass().getDeclaredMethod("setDataEnabled", int.class, boolean.class);

                        if (setDataEnabled != null) {
                            // Read and write both use the default data subscription, so with
                            // several SIMs only that subscription's data switch flips.
                            int sSubID = QuickSettingsUtilities.getCurrentSubscriptionID(context);
                            Method getDataEnabled = mPhone.getClass().getDeclaredMethod("getDataEnabled", int.class);
                            // Lets the method be invoked even when it is not public; without it,
                            // invoke could throw IllegalAccessException.
                            getDataEnabled.setAccessible(true);
                            if (getDataEnabled != null) {
                                boolean dataEnabledStatus = (Boolean) getDataEnabled.invoke(mPhone, sSubID);
                                // For example, with data on for subscription 2, getDataEnabled(2)
                                // returns true and setDataEnabled(2, false) is called.
                                setDataEnabled.invoke(mPhone, sSubID, !dataEnabledStatus);
                            }
                        }
                    }
                } else {
                    if (mPhone == null || mPhone.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                        Method setDataEnabled = mPhone.getClass().getDeclaredMethod("setDataEnabled", boolean.class);

                        if (setDataEnabled != null) {
                            Method getDataEnabled = mPhone.getClass().getDeclaredMethod("getDataEnabled");
                            if (getDataEnabled != null) {
                                boolean dataEnabledStatus = (Boolean) getDataEnabled.invoke(mPhone);
                                setDataEnabled.invoke(mPhone, !dataEnabledStatus);
                            }
                        }
                    }
                }
            } else {
                longClickDataIcon(context);
            }
        } catch (Exception err) {
            CustomLog.v(TAG, "setDataEnabled method not supported, custom message e=" + err);
            longClickDataIcon(context);
        }
    }

    /**
     * Entry point for the hotspot tile. On M and later, the hotspot changes only if the app may
     * write system settings; otherwise the grant dialog is shown and nothing is toggled. Below M
     * it goes straight to updateHotSpot. Any exception opens the tethering screen.
     */
    public static void setTurnOnOrOffWIFIHotspot(Context context) {
        try {
            if (mWifiManager == null) {
                // Set here because updateHotSpot reads mWifiManager directly and does not fill it.
                mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)) {
                    promptPermissionDialog(context);
                } else {
                    updateHotSpot(context);
                }
            } else {
                updateHotSpot(context);
            }
        } catch (Exception anf) {
            CustomLog.v(TAG, "Exception on API");
            longClickHotSpotIcon(context);
        }
    }

    /**
     * Switches the hotspot to the opposite of its current state and keeps Wi-Fi in step with it.
     * When starting on M and below, the Wi-Fi state is saved in STATE_OF_WIFI and Wi-Fi is turned
     * off first. When stopping on M and below, Wi-Fi comes back on if the saved state was enabled.
     * A null control object throws at isWifiApEnabled, and the caller's catch opens the tethering
     * screen.
     */
    private static void updateHotSpot(Context context){
        WifiApControl mApControl = WifiApControl.getApControl(mWifiManager);
        // Stays true unless the requested hotspot call fails; the final Wi-Fi check below runs
        // only while it is true.
        boolean isHotSpotON = true;
        if (mApControl.isWifiApEnabled()) {
            if(turnOnOffHotspot(context, mApControl, false)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    // For example, Wi-Fi was on when the hotspot started, so STATE_OF_WIFI holds
                    // WIFI_STATE_ENABLED. Stopping the hotspot then calls setOnOrOffWIFI, which
                    // finds Wi-Fi off and turns it on.
                    if (STATE_OF_WIFI == WifiManager.WIFI_STATE_ENABLED) {
                        setOnOrOffWIFI(context);
                    }
                }
            } else {
                isHotSpotON = false;
            }
        } else {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (mWifiManager != null) {
                    // Saved before Wi-Fi is turned off, so it holds the state from before the
                    // hotspot.
                    STATE_OF_WIFI = mWifiManager.getWifiState();
                    if (mWifiManager.isWifiEnabled()) {
                        setOnOrOffWIFI(context);
                    }
                }
            }
            if (!turnOnOffHotspot(context, mApControl, true)) {
                // A failed start clears the saved state, so a later stop does not switch Wi-Fi on.
                STATE_OF_WIFI = -1;
                isHotSpotON = false;
            }
        }
        // After a successful hotspot call, Wi-Fi that still reports enabled is toggled off through
        // setOnOrOffWIFI; above M this is the only point where a start turns Wi-Fi off.
        if (mWifiManager.isWifiEnabled() && isHotSpotON) {
            setOnOrOffWIFI(context);
        }
    }

    /**
     * Applies the hotspot's stored configuration with the requested flag and returns true only
     * when setWifiApEnabled succeeds. A refused call opens the tethering screen, and a null
     * control returns false with no screen. Being static and synchronized, it holds the class
     * lock, so two calls never overlap.
     */
    private static synchronized boolean turnOnOffHotspot(Context context, WifiApControl mApControl, boolean enable) {
        boolean result = false;
        if (mApControl != null) {
            if (!mApControl.setWifiApEnabled(mApControl.getWifiApConfiguration(), enable)) {
                longClickHotSpotIcon(context);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Flips the accelerometer rotation setting. The current value is read before the permission
     * check. On M and later without write-settings access, only the grant dialog is shown.
     */
    public static void setAutoOrientationEnabledOrDisabled(Context context) {

        try {
            ContentResolver resolver = context.getContentResolver();
            int autoRotate = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)) {
                    promptPermissionDialog(context);
                } else {
                    updateAutoRotate(resolver, autoRotate);
                }
            } else {
                updateAutoRotate(resolver, autoRotate);
            }
        } catch (SecurityException se) {
            CustomLog.d(TAG, "SecurityException = " + se);
        }

    }

    /**
     * The long press on the rotate tile opens the accessibility settings screen.
     */
    public static void longClickAutoRotate(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            CustomLog.d(TAG, "Activity not found =" + anfe);
        }
    }

    /**
     * Only a stored value of exactly 1 counts as on and is written 0; any other value, for example
     * 2, which the tile builder shows as on, is written 1.
     */
    private static void updateAutoRotate(ContentResolver resolver, int autoRotate) {
        try {
            if (autoRotate == 1) {
                Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (SecurityException e) {
            CustomLog.d(TAG, "updateAutoRotate, security exception =" + e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void promptPermissionDialog(final Context context) {
        sBuilder = new AlertDialog.Builder(context, R.style.Dialog);
        String positiveBtn = context.getString(android.R.string.ok);
        sBuilder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                grantWriteSettings(context);
            }
        });
        String negativeBtn = context.getString(android.R.string.cancel);
        sBuilder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (sBuilder != null) {
            sDialog = sBuilder.create();
            // A touch outside the dialog does not close it, so one of the two buttons must be
            // pressed.
            sDialog.setCanceledOnTouchOutside(false);
            sDialog.setMessage(context.getString(R.string.write_settings_permission_title));
            sDialog.show();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void grantWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        intent.setData(packageUri);
        context.startActivity(intent);
        showToast(context, context.getString(R.string.write_settings));
    }

    /**
     * Opened by setTurnOnOrOffDND when its access check fails, so the user can grant that access.
     */
    private static void requestNetworkAccessPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setTurnOnOrOffDND(Context context) {
        if (!SteroidUtilities.isNetworkAccessPermissionGranted(context)) {
            showToast(context, context.getString(R.string.hint_network_access));
            requestNetworkAccessPermission(context);
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager.getCurrentInterruptionFilter() ==
                    NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            } else {
                mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
            }
        }
    }

    /**
     * Fills the data tile from the SIM state. For a ready SIM it reads the data switch, and on M
     * and later the operator name, through reflection. The title is no service when mAirplaneMode
     * is set; otherwise it is the operator name when data is on and the SDK is M or later, and the
     * mobile data label in every other case. SIM states other than the four tested leave icon and
     * title unset.
     */
    public static void initDataState(Context context, QuickSettingsInfo mDataSettingInfo) {

        // When bn.e is set, the phone-state permission is missing and the device has several SIMs,
        // the tile gets a no-permission icon and no state, and no reflective call is made.
        if (bn.e && !SteroidUtilities.isReadPhoneStatePermissionGranted(context) &&
                SteroidUtilities.isMultiSim(context)) {

            mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
            mDataSettingInfo.setIcon(R.drawable.no_permission);

        } else {
            TelephonyManager mPhone = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = mPhone.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                mDataSettingInfo.setIcon(R.drawable.quick_drawer_data);

                // Network state
                boolean isMobileDataEnable = false;
                String simOperatorName = null;
                try {
                    // Per-subscription overloads are used on Lollipop or below or with several
                    // SIMs, as in isDataEnabled.
                    Class localMobileDataClass = Class.forName(mPhone.getClass().getName());
                    if (SteroidUtilities.isLollipopOrBelow() || SteroidUtilities.isMultiSim(context)) {
                        // Data enabled
                        Method simDataEnabled = localMobileDataClass.getDeclaredMethod("getDataEnabled", int.class);
                        if (simDataEnabled != null) {
                            simDataEnabled.setAccessible(true);
                            int sSubID = QuickSettingsUtilities.getCurrentSubscriptionID(context);
                            isMobileDataEnable = (Boolean) simDataEnabled.invoke(mPhone, sSubID);
                            Method simOperatorNameMethod;
                            // Above M the method is getSimOperatorName(int), and on M itself it is
                            // getSimOperatorNameForSubscription(int): SDK 23 takes the second and
                            // SDK 24 the first.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                simOperatorNameMethod = localMobileDataClass.getDeclaredMethod(
                                        Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? "getSimOperatorName" : "getSimOperatorNameForSubscription", int.class);
                                if (simOperatorNameMethod != null) {
                                    simOperatorName = (String) simOperatorNameMethod.invoke(mPhone, sSubID);
                                }
                            }

                        }
                    } else {
                        Method simDataEnabled = localMobileDataClass.getDeclaredMethod("getDataEnabled");
                        if (simDataEnabled != null) {
                            isMobileDataEnable = (Boolean) simDataEnabled.invoke(mPhone);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                simOperatorName = mPhone.getSimOperatorName();
                            }
                        }
                    }
                } catch (Exception e) {
                    CustomLog.i(TAG, "API no longer available");
                }

                if (isMobileDataEnable) {
                    mDataSettingInfo.setState(true);

                    if (mAirplaneMode) {
                        mDataSettingInfo.setTitle(context.getString(R.string.no_service));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The name is used as read, with no replacement when it is null or
                            // empty.
                            mDataSettingInfo.setTitle(simOperatorName);
                        } else {
                            mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
                        }
                    }
                } else {
                    if (mAirplaneMode) {
                        mDataSettingInfo.setTitle(context.getString(R.string.no_service));
                    } else {
                        mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
                    }
                    mDataSettingInfo.setState(false);
                }
            } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                mDataSettingInfo.setIcon(R.drawable.nosim);
                mDataSettingInfo.setTitle(context.getString(R.string.no_sim));
            } else if (simState == SIM_STATE_NOT_READY) {
                if (isDataEnabled(context)) {
                    mDataSettingInfo.setIcon(R.drawable.data_active);
                } else {
                    mDataSettingInfo.setIcon(R.drawable.quick_drawer_data);
                }
                if (mAirplaneMode) {
                    mDataSettingInfo.setTitle(context.getString(R.string.no_service));
                } else {
                    mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
                }
            } else if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                mDataSettingInfo.setIcon(R.drawable.nosim);
                mDataSettingInfo.setTitle(context.getString(R.string.no_sim));
            }

        }
    }

    /**
     * Builds the tiles in display order, and the order matters. Flight comes first so its airplane
     * flag is ready for the data tile. Wi-Fi caches mWifiManager before isApSupported uses it, and
     * isApSupported stores the hotspot flag just before the hotspot tile reads it. Hotspot is
     * added only when supported and DND only when bn.e is set, so the list holds six to eight
     * tiles.
     */
    public static ArrayList<QuickSettingsInfo> getInitialTopPanelInfo(Launcher conetext) {

        ArrayList<QuickSettingsInfo> mAppInfoList = new ArrayList<QuickSettingsInfo>();

        mAppInfoList.add(getFlightModeSettingInfo(conetext));
        mAppInfoList.add(getWiFiSettingInfo(conetext));
        mAppInfoList.add(getBluetoothSettingInfo(conetext));
        mAppInfoList.add(getMobileDataSettingInfo(conetext));
        if (isApSupported()) {
            mAppInfoList.add(getHotSpotSettingInfo(conetext));
        }
        mAppInfoList.add(getLocationSettingInfo(conetext));
        mAppInfoList.add(getAutoRotateSettingInfo(conetext));
        if (bn.e) {
            mAppInfoList.add(getDNDSettingInfo(conetext));
        }
        return mAppInfoList;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getCurrentSubscriptionID(Context context) {
        int subscriptionId = 0;
        try {
            // The hidden getter was renamed after M
            String methodName = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                methodName = "getDefaultDataSubscriptionId";
            } else {
                methodName = "getDefaultDataSubId";
            }
            final SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            Class mSubscriptionManagerClass = Class.forName(mSubscriptionManager.getClass().getName());
            Method mGetCurrentSubscriptionId = mSubscriptionManagerClass.getDeclaredMethod(methodName);
            if (mGetCurrentSubscriptionId != null) {
                subscriptionId = (Integer) mGetCurrentSubscriptionId.invoke(mSubscriptionManager);
            }
        } catch (Throwable e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
        return subscriptionId;
    }

    /**
     * Builds a fresh data tile from the data switch and a fresh airplane read, and pushes it to
     * the drawer's top panel adapter when isDataAPI is true and a drawer is given. Unlike
     * initDataState, it ignores SIM state, always uses the plain data icon and never shows the
     * operator name. If the reflective read fails, the failure is logged and nothing is pushed.
     */
    public static void refreshQuickDrawerDataTileForL(final Context context, QuickDrawer mQuickDrawer,
                                                      boolean isDataAPI) {
        TelephonyManager mPhone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        QuickSettingsInfo mDataSettingInfo = new QuickSettingsInfo();
        try {
            boolean isDataEnabled = false;
            if (SteroidUtilities.isLollipopOrBelow() || SteroidUtilities.isMultiSim(context)) {
                Method getDataEnabled;
                Class dataEnableClass = Class.forName(mPhone.getClass().getName());
                getDataEnabled = dataEnableClass.getDeclaredMethod("getDataEnabled", int.class);
                getDataEnabled.setAccessible(true);
                if (getDataEnabled != null) {
                    isDataEnabled = (Boolean) getDataEnabled.invoke(mPhone,
                            QuickSettingsUtilities.getCurrentSubscriptionID(context));
                }
            } else {
                Method getDataEnabled = null;
                getDataEnabled = Class.forName(mPhone.getClass().getName()).getDeclaredMethod("getDataEnabled");
                if (getDataEnabled != null) {
                    getDataEnabled.setAccessible(true);
                    isDataEnabled = (Boolean) getDataEnabled.invoke(mPhone);
                }


            }
            mDataSettingInfo.setTag(TAG_MOBILE_DATA);
            mDataSettingInfo.setIcon(R.drawable.quick_drawer_data);
            mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
            // Read from global settings here, not from mAirplaneMode.
            boolean airplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            if (isDataEnabled) {
                if (airplaneMode) {
                    mDataSettingInfo.setTitle(context.getString(R.string.no_service));
                } else {
                    mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
                }
                mDataSettingInfo.setState(true);
            } else {
                if (airplaneMode) {
                    mDataSettingInfo.setTitle(context.getString(R.string.no_service));
                } else {
                    mDataSettingInfo.setTitle(context.getString(R.string.mobile_data_button_text));
                }
                mDataSettingInfo.setState(false);
            }
            // With isDataAPI false, the state is read but no tile is pushed.
            if (isDataAPI) {
                if (mQuickDrawer != null) {
                    mQuickDrawer.getTopPanelAdapter().updateAppInfo(mDataSettingInfo, true);
                }
            }
        } catch (Exception exc) {
            CustomLog.d(TAG, "refreshQuickDrawerDataTileForL, exception =" + exc);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void registerQuickSettingsObserverForMobileData(Launcher conetext,
                                                                  QuickSettingsObserver mQuickSettingsObserver) {
        if ((!SteroidUtilities.isLollipopOrBelow() && !SteroidUtilities.isMultiSim(conetext))) {
            conetext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data"),
                    true, mQuickSettingsObserver);
        } else if (SteroidUtilities.isReadPhoneStatePermissionGranted(conetext)){
            try {
                final SubscriptionManager mSubscriptionManager = SubscriptionManager.from(conetext);
                if (mSubscriptionManager != null) {
                    Class mSubscriptionManagerClass = Class.forName(mSubscriptionManager.getClass().getName());
                    Method mGetAllSubInfoList = mSubscriptionManagerClass.getDeclaredMethod("getActiveSubscriptionInfoList");
                    List<SubscriptionInfo> subInfoList = null;
                    if (mGetAllSubInfoList != null) {
                        // Cast without a type check; a null list registers nothing.
                        subInfoList = (List<SubscriptionInfo>) mGetAllSubInfoList.invoke(mSubscriptionManager);
                    }

                    if (subInfoList != null) {
                        for (SubscriptionInfo info : subInfoList) {
                            int mSubscriptionIndex = info.getSubscriptionId();
                            conetext.getContentResolver().registerContentObserver(
                                    Settings.Global.getUriFor("mobile_data" + mSubscriptionIndex),
                                    true, mQuickSettingsObserver);
                        }
                    }
                }
            } catch (Throwable e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static QuickSettingsInfo initDataStateWhenPermissionChangedManually(Launcher launcher,
                                                                               QuickSettingsInfo mDataSettingInfo) {
        TelephonyManager mPhone = (TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isFlightModeOn = Settings.Global.getInt(launcher.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        int simState = mPhone.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            mDataSettingInfo.setIcon(R.drawable.quick_drawer_data);
            // Network state
            boolean isMobileDataEnable = false;
            String simOperatorName = null;
            try {
                Class localMobileDataClass = Class.forName(mPhone.getClass().getName());
                if (SteroidUtilities.isLollipopOrBelow() || SteroidUtilities.isMultiSim(launcher)) {
                    // Data enabled
                    Method simDataEnabled = localMobileDataClass.getDeclaredMethod("getDataEnabled", int.class);
                    if (simDataEnabled != null) {
                        simDataEnabled.setAccessible(true);
                        int sSubID = QuickSettingsUtilities.getCurrentSubscriptionID(launcher);
                        isMobileDataEnable = (Boolean) simDataEnabled.invoke(mPhone, sSubID);
                        if (isMobileDataEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Method simOperatorNameMethod = localMobileDataClass.getDeclaredMethod(
                                    Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? "getSimOperatorName" : "getSimOperatorNameForSubscription", int.class);
                            if (simOperatorNameMethod != null) {
                                simOperatorName = (String) simOperatorNameMethod.invoke(mPhone, sSubID);
                                // An empty name becomes null, so the title set below is null
                                // rather than empty.
                                if (TextUtils.isEmpty(simOperatorName)) {
                                    simOperatorName = null;
                                }
                            }
                        }
                    }
                } else {
                    Method simDataEnabled = localMobileDataClass.getDeclaredMethod("getDataEnabled");
                    if (simDataEnabled != null) {
                        isMobileDataEnable = (Boolean) simDataEnabled.invoke(mPhone);
                        if (isMobileDataEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            simOperatorName = mPhone.getSimOperatorName();
                        }
                    }
                }
            } catch (Exception e) {
                CustomLog.i(TAG, "API no longer available");
            }
            if (isMobileDataEnable) {
                mDataSettingInfo.setState(true);
                if (isFlightModeOn) {
                    mDataSettingInfo.setTitle(launcher.getString(R.string.no_service));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mDataSettingInfo.setTitle(simOperatorName);
                    } else {
                        mDataSettingInfo.setTitle(launcher.getString(R.string.mobile_data_button_text));
                    }
                }
            } else {
                if (isFlightModeOn) {
                    mDataSettingInfo.setTitle(launcher.getString(R.string.no_service));
                } else {
                    mDataSettingInfo.setTitle(launcher.getString(R.string.mobile_data_button_text));
                }
                mDataSettingInfo.setState(false);
            }
        } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            mDataSettingInfo.setIcon(R.drawable.nosim);
            mDataSettingInfo.setTitle(launcher.getString(R.string.no_sim));
        } else if (simState == SIM_STATE_NOT_READY) {
            // As in initDataState, only the icon follows the data switch in this state, and the
            // tile state is left as it was.
            if (QuickSettingsUtilities.isDataEnabled(launcher)) {
                mDataSettingInfo.setIcon(R.drawable.data_active);
            } else {
                mDataSettingInfo.setIcon(R.drawable.quick_drawer_data);
            }
            if (isFlightModeOn) {
                mDataSettingInfo.setTitle(launcher.getString(R.string.no_service));
            } else {
                mDataSettingInfo.setTitle(launcher.getString(R.string.mobile_data_button_text));
            }
        } else if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            mDataSettingInfo.setIcon(R.drawable.nosim);
            mDataSettingInfo.setTitle(launcher.getString(R.string.no_sim));
        }
        return mDataSettingInfo;
    }
}
