/*
 * Watches system settings URIs and pushes each change into the quick drawer's top panel of tiles.
 * onChange matches the changed URI against settings for the data subscription, mobile data,
 * location providers, auto-rotate and three brightness keys. Tile changes are built as a fresh
 * QuickSettingsInfo and merged through the panel adapter's updateAppInfo with notify true, while
 * brightness changes only ask the drawer to re-read its brightness track. The mobile-data tile is
 * rebuilt in refreshQuickDrawerDataTile on API 23 and above, by reading TelephonyManager through
 * reflection; older releases go through refreshQuickDrawerDataTileForL.
 */
package com.rallenex.controlpad;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.launcher3.bn;
import com.rallenex.common.CustomLog;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

import java.lang.reflect.Method;

public class QuickSettingsObserver extends ContentObserver {
    private QuickDrawer mQuickDrawer;
    /**
     * Holds the last tile built by this observer; every onChange clears it, so it stays null after
     * a null URI or a URI that matches no branch.
     */
    private QuickSettingsInfo mQuickSettingsInfo;
    private Context mContext;
    /**
     * Fetched lazily on the first data-tile refresh and then reused.
     */
    private TelephonyManager mTelephonyMgr;
    private static final String TAG = QuickSettingsObserver.class.getName();

    public QuickSettingsObserver(Handler handler, Context context, QuickDrawer quickDrawer) {
        super(handler);
        mQuickDrawer = quickDrawer;
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Sends the one-argument callback to the URI overload with a null URI, which only clears
        // mQuickSettingsInfo and returns.
        this.onChange(selfChange, null);
    }


    /*This case will generate whenever any changes happen in corresponding uri*/
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        mQuickSettingsInfo = null;
        if (uri == null) {
            return;
        }

        // The data-call subscription key needs an exact, case-insensitive match; on M and above
        // the refresh runs only when READ_PHONE_STATE is granted, because the refresh reads
        // subscription data from TelephonyManager.
        if (uri.toString().equalsIgnoreCase(Settings.Global.getUriFor(QuickSettingsUtilities.MULTI_SIM_DATA_CALL_SUBSCRIPTION).toString())) {
            if (bn.f) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (SteroidUtilities.isReadPhoneStatePermissionGranted(mContext))
                        refreshQuickDrawerDataTile();
                } else {
                    QuickSettingsUtilities.refreshQuickDrawerDataTileForL(mContext, mQuickDrawer, true);
                }
            }
        } else if (uri.toString().startsWith(Settings.Global.getUriFor("mobile_data").toString())) {
            if (bn.f) {
                // On a single-SIM device newer than Lollipop, any matching key refreshes the tile;
                // otherwise only the key for the current subscription counts, so data changes on
                // another SIM are ignored.
                if (!SteroidUtilities.isLollipopOrBelow() && !SteroidUtilities.isMultiSim(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        refreshQuickDrawerDataTile();
                    } else {
                        QuickSettingsUtilities.refreshQuickDrawerDataTileForL(mContext, mQuickDrawer, true);
                    }
                } else {
                    // For example, with current subscription ID 2 the watched key is
                    // "mobile_data2", and a change to "mobile_data1" is skipped.
                    String strURI = "mobile_data" + QuickSettingsUtilities.getCurrentSubscriptionID(mContext);
                    if (uri.toString().equalsIgnoreCase(Settings.Global.getUriFor(strURI).toString())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            refreshQuickDrawerDataTile();
                        } else {
                            QuickSettingsUtilities.refreshQuickDrawerDataTileForL(mContext, mQuickDrawer, true);
                        }
                    }
                }
            }
        } else if (uri.toString().equalsIgnoreCase(Settings.Secure.getUriFor("location_providers_allowed").toString())) {
            final LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // The tile reflects only the GPS provider; the network provider does not affect it.
            boolean locationEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            mQuickSettingsInfo = new QuickSettingsInfo();
            mQuickSettingsInfo.setTag("location");
            if (locationEnabled) {
                mQuickSettingsInfo.setState(true);
            } else {
                mQuickSettingsInfo.setState(false);
            }

            mQuickDrawer.getTopPanelAdapter().updateAppInfo(mQuickSettingsInfo, true);
        } else if (uri.toString().equalsIgnoreCase(Settings.System
                .getUriFor(Settings.System.ACCELEROMETER_ROTATION).toString())) {
            // A missing setting reads as 0, so the tile shows auto-rotate as off.
            boolean autoRotate = Settings.System.getInt(mContext.getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
            mQuickSettingsInfo = new QuickSettingsInfo();
            mQuickSettingsInfo.setTag("auto_rotate");
            mQuickSettingsInfo.setState(autoRotate);
            mQuickDrawer.getTopPanelAdapter().updateAppInfo(mQuickSettingsInfo, true);
        }
        else if (uri.toString().equalsIgnoreCase(Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS).toString())) {
            // The brightness level, auto-brightness adjustment and brightness mode keys all lead
            // to the same slider refresh.
            mQuickDrawer.updateBrightnessTrack(mContext);
        }
        else if (uri.toString().equalsIgnoreCase(Settings.System
                .getUriFor("screen_auto_brightness_adj").toString())) {
            mQuickDrawer.updateBrightnessTrack(mContext);
        }
        else if (uri.toString().equalsIgnoreCase(Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE).toString())) {
            mQuickDrawer.updateBrightnessTrack(mContext);
        }
    }

    /**
     * Reads whether data is enabled and the carrier name for the current subscription, then builds
     * the "mobile_data" tile: airplane mode gives the no_service title, data on at API 23+ with a
     * non-empty carrier name gives that name, and every other case gives the default mobile data
     * text. The tile state follows only the data flag.
     */
    private void refreshQuickDrawerDataTile() {
        if (mTelephonyMgr == null) {
            mTelephonyMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        boolean status = false;
        String simOperatorName = null;
        try {
            // Lollipop-or-below and multi-SIM devices call getDataEnabled(int) with the current
            // subscription ID; here the carrier name is read whether or not data is on, through
            // getSimOperatorNameForSubscription on M and getSimOperatorName(int) above M.
            if (SteroidUtilities.isLollipopOrBelow() || SteroidUtilities.isMultiSim(mContext)) {
                Class<?> c = Class.forName(mTelephonyMgr.getClass().getName());
                Method m = c.getDeclaredMethod("getDataEnabled", int.class);
                m.setAccessible(true);
                if (m != null) {
                    int currentSubId = QuickSettingsUtilities.getCurrentSubscriptionID(mContext);
                    status = (Boolean) m.invoke(mTelephonyMgr, currentSubId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Method methodSimOperator = null;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            methodSimOperator = c.getDeclaredMethod("getSimOperatorName", int.class);
                        } else {
                            methodSimOperator = c.getDeclaredMethod("getSimOperatorNameForSubscription", int.class);
                        }
                        if (methodSimOperator != null) {
                            simOperatorName = (String) methodSimOperator.invoke(mTelephonyMgr, currentSubId);
                        }
                    }
                }
            } else {
                // The single-SIM path uses the no-argument getDataEnabled and reads the carrier
                // name only when data is on.
                Method m = Class.forName(mTelephonyMgr.getClass().getName()).getDeclaredMethod("getDataEnabled");
                if (m != null) {
                    m.setAccessible(true);
                    status = (Boolean) m.invoke(mTelephonyMgr);
                    if (status && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        simOperatorName = mTelephonyMgr.getSimOperatorName();
                    }
                }
            }

        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            CustomLog.v(TAG, "data connection problem");
            // in case something fails, use false as a default instead of crashing
        }
        // Icon and title are set every time, because updateAppInfo copies only non-empty titles
        // and non-zero icons into the stored tile.
        mQuickSettingsInfo = new QuickSettingsInfo();
        mQuickSettingsInfo.setTag("mobile_data");
        mQuickSettingsInfo.setIcon(R.drawable.quick_drawer_data);
        mQuickSettingsInfo.setTitle(mContext.getString(R.string.mobile_data_button_text));

        // Airplane mode overrides the carrier name: with data enabled and airplane mode on, the
        // tile shows no_service but stays selected.
        boolean isAirPlaneModeOn = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        if (status) {
            if (isAirPlaneModeOn) {
                mQuickSettingsInfo.setTitle(mContext.getString(R.string.no_service));
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    mQuickSettingsInfo.setTitle(mContext.getString(R.string.mobile_data_button_text));
                else {
                    if (!TextUtils.isEmpty(simOperatorName))
                        mQuickSettingsInfo.setTitle(simOperatorName);
                    else {
                        mQuickSettingsInfo.setTitle(mContext.getString(R.string.mobile_data_button_text));
                    }
                }
            }
            mQuickSettingsInfo.setState(true);

        } else {
            if (isAirPlaneModeOn) {
                mQuickSettingsInfo.setTitle(mContext.getString(R.string.no_service));
            } else {
                mQuickSettingsInfo.setTitle(mContext.getString(R.string.mobile_data_button_text));
            }
            mQuickSettingsInfo.setState(false);
        }
        mQuickDrawer.getTopPanelAdapter().updateAppInfo(mQuickSettingsInfo, true);
    }
}
