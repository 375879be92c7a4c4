/*
 * Application subclass that sets up the launcher's shared modules when the process starts and
 * takes them down in onTerminate. onCreate initialises AppModule with the screen density and
 * copies two preference flags into static fields of b_2. It then registers the network listener,
 * sets the static icon-mask flag from a resource, registers four notification handlers and starts
 * the theme store and crash handling; onTerminate unregisters the same handlers and listener.
 * bindCoreApp binds to an external updater service, whose connection callback stores IMEIs and
 * MCC/MNC in AppModulePreferences and then unbinds. The class also holds per-process state: two
 * locations and seven timer flags.
 */
package com.rallenex.steroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.launcher3.al;
import com.android.launcher3.d.b_2;
import com.rallenex.installstatus.UpdaterService;
import com.rallenex.aroundweb.AroundWebNotificationHandler;
import com.rallenex.common.AppModule;
import com.rallenex.common.AppModulePreferences;
import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.hidecrash.HideCrashUtils;
import com.rallenex.common.notification.BrowserNotificationHandler;
import com.rallenex.common.notification.NotificationHandler;
import com.rallenex.customization.QSBSettingPreferences;
import com.rallenex.steroid.pushservice.LauncherNotificationHandler;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.core.themes.ThemeServiceManager;
import com.steroid.launcher.R;

public class LauncherApplicationExt extends al
        implements ThemeServiceManager.OnThemeServiceContextCallback{
    public static final String TAG = "LauncherApplicationExt";

    /**
     * Static, so getIconMask can read it without an instance. onCreate sets it from a resource,
     * and setIconMask can overwrite it.
     */
    private static boolean mApplyIconMask;
    private Location mAppLocation;
    private Location mGetLastKnownLocation;
    /**
     * The caller picks the slot. getTimerStarted and setTimerStarted ignore any index outside 0 to
     * 6.
     */
    private boolean mTimerStarted[] = new boolean[7];
    private NotificationHandler mNotificationHandler;

    private NotificationHandler mLauncherNotificationHandler;

    private NotificationHandler mAroundWebNotificationHandler;

    private NotificationHandler mBrowserNotificationHandler;
    public static int mNotificationCount;

    /**
     * The callback does one exchange with the updater and then unbinds itself.
     * onServiceDisconnected does nothing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            UpdaterService mCUService = UpdaterService.UpdaterStub.asInterface(arg1);
            CustomLog.fcmLog(TAG, "CoreUpdater Connected");

            int mnc = 0, mcc = 0;

            try {
                String imei1 = AppModulePreferences.getInstance().getUrl("imei0");

                // Read the IMEIs from the CoreUpdater only when none is stored yet
                if (imei1 == null || imei1.isEmpty()) {
                    // Each entry is stored under "imei" plus its index, so a two-entry list
                    // becomes imei0 and imei1. All entries are written with one commit after the
                    // loop.
                    String[] imeiList = mCUService.listItems();
                    if (imeiList != null) {
                        for (int i = 0; i < imeiList.length; i++) {
                            CustomLog.fcmLog(TAG, "Reading form CoreUpdater Imei" + i + " " + imeiList[i]);
                            AppModulePreferences.getInstance().saveString("imei" + i, imeiList[i]);
                        }
                        AppModulePreferences.getInstance().commitChanges();
                    }
                }

                String str = mCUService.getVersion();
                CustomLog.fcmLog(TAG, "total str is " + str);
                String values[] = null;
                if (str != null) {
                    // The version string is split on colons, and only its first field is read, as
                    // MCC followed by MNC.
                    values = str.split(":");
                }
                if (values != null && values.length > 0) {
                    String mccMnc = values[0];// MCC and MNC

                    String mckMccStr = null, mncStr = null;
                    // Example: "40445" gives MCC "404" and MNC "45". "404" gives an MCC and no
                    // MNC. "40" gives neither, so nothing is stored.
                    if (mccMnc.length() >= 3) {
                        mckMccStr = mccMnc.substring(0, 3);
                    }
                    if (mccMnc.length() > 3) {
                        mncStr = mccMnc.substring(3);
                    }
                    CustomLog.fcmLog(TAG, "MCC and MNC from CoreUpdater is " + mckMccStr + "::" + mncStr);
                    // MCC is committed before MNC is parsed, so a bad MNC still leaves mcc0
                    // written. A bad MCC skips the MNC step, because both steps share this try.
                    try {
                        if (mckMccStr != null) {
                            mcc = Integer.parseInt(mckMccStr);
                            AppModulePreferences.getInstance().commitInt("mcc0", mcc);
                        }
                        if (mncStr != null) {
                            mnc = Integer.parseInt(mncStr);
                            AppModulePreferences.getInstance().commitInt("mnc0", mnc);
                        }

                    }catch (NumberFormatException e){
                        CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                    }

                }
                unbindService(serviceConnection);

            }catch(RemoteException e){
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
        }
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * With BIND_AUTO_CREATE, the service is started if needed. A false result, such as when the
     * package is absent, is only logged, and the connection callback then never runs.
     */
    public void bindCoreApp(){
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.rallenex.coreupdater",  "com.rallenex.coreupdater.service.CoreUpdaterService"));
        boolean isCoreAppAvailable = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        CustomLog.fcmLog(TAG,"isCoreAppAvailable " +isCoreAppAvailable);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int density = getResources().getDisplayMetrics().densityDpi;
        // AppModule is set up first because every AppModule.getInstance call later in onCreate
        // relies on it.
        AppModule.getInstance().init(this, density);

        // Both flags are read once here, so b_2.e and b_2.f hold a snapshot of the preferences
        // taken at startup.
        b_2.e =
                SteroidSettingPreferences.getInstance(this)
                        .isAppDrawerSwipeUpEnable();

        b_2.f =
                new QSBSettingPreferences(this).isQSBSwitchEnabled();

        checkAppReplacingState();

        CustomLog.connectionError(TAG, "onCreate - registering NetworkStateManager");
        NetworkStateManager.getInstance().initAndRegisterNetworkListener(this);

        setIconMask(getResources().getBoolean(R.bool.apply_icon_mask));

        // Each handler is kept in a field so that onTerminate can unregister the same object and
        // the getters can hand two of them out.
        mNotificationHandler = new NotificationHandler();
        AppModule.getInstance().registerNotificationHandler(mNotificationHandler);

        mLauncherNotificationHandler = new LauncherNotificationHandler();
        AppModule.getInstance().registerNotificationHandler(mLauncherNotificationHandler);

        mBrowserNotificationHandler = new BrowserNotificationHandler();
        AppModule.getInstance().registerNotificationHandler(mBrowserNotificationHandler);

        mAroundWebNotificationHandler = new AroundWebNotificationHandler();
        AppModule.getInstance().registerNotificationHandler(mAroundWebNotificationHandler);

        // Passing this as the callback makes getThemeContext return the application itself as the
        // theme context.
        ThemeStoreModule.getInstance().init(this, this);

        HideCrashUtils.initCustomCrash(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        CustomLog.connectionError(TAG, "onTerminate - unregistering NetworkStateManager");
        NetworkStateManager.getInstance().unregisterNetworkListener(this);
        ThemeStoreModule.getInstance().destroy(this);
        AppModule.getInstance().unregisterNotificationHandler(mNotificationHandler);
        AppModule.getInstance().unregisterNotificationHandler(mLauncherNotificationHandler);
        AppModule.getInstance().unregisterNotificationHandler(mBrowserNotificationHandler);
        AppModule.getInstance().unregisterNotificationHandler(mAroundWebNotificationHandler);

        CustomLog.crashlytics("LauncherApplicationExt-->onTerminate()--> calling stopNetworkSpeed()");
        AppModule.getInstance().stopNetworkSpeed(LauncherApplicationExt.this);
    }

    // Kill the process when resources are missing on pre-M devices.
    private void checkAppReplacingState() {
        if (getResources() == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public static boolean getIconMask() {
        return mApplyIconMask;
    }

    public static void setIconMask(boolean applyIconMask) {
        mApplyIconMask = applyIconMask;
    }

    public Location getAppLocation() {
        return mAppLocation;
    }

    public void setAppLocation(Location location) {
        mAppLocation = location;
    }

    public Location getLastKnownLocation() {
        return mGetLastKnownLocation;
    }

    public void setLastKnownLocation(Location location) {
        mGetLastKnownLocation = location;
    }

    /**
     * An out-of-range index returns false, the same as a slot that was never set. Example: p = 7
     * returns false.
     */
    public boolean getTimerStarted(int p) {
        if( 0<=p && p<mTimerStarted.length ) {
            return mTimerStarted[p];
        } else
            return false;
	}

    /**
     * An out-of-range index is dropped without error.
     */
    public void setTimerStarted(int p, boolean value) {
        if( 0<=p && p<mTimerStarted.length ) {
            mTimerStarted[p] = value;
        }
	}

    public NotificationHandler getAroundWebNotificationHandler() {
        return mAroundWebNotificationHandler;
    }

    public NotificationHandler getBrowserNotificationHandler() {
        return mBrowserNotificationHandler;
    }

    @Override
    public Context getThemeContext() {
        return this;
    }

}
