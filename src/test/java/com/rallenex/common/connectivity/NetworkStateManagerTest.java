/*
 * NetworkStateManager is a singleton that keeps the connection state. A CONNECTIVITY_ACTION
 * broadcast updates that state and passes the new value to each registered listener, in order. In
 * battery saver mode, isNetworkConnected reads the live state instead. InternetConnectionForBSM
 * answers whether Wi-Fi or mobile data is switched on, and either one is enough for true.
 */
package com.rallenex.common.connectivity;

import static com.android.launcher3.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Robolectric delivers the broadcast on the main looper, so the test idles afterwards to let
     * the receiver run before it asserts anything.
     */
    private void connectivityChanged() {
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void listenersHearEachConnectivityChangeAndAskersGetTheState() {
        NetworkStateManager manager = NetworkStateManager.getInstance();
        final List<Boolean> heard = new ArrayList<>();
        NetworkStateManager.ConnectionChangedListener listener = heard::add;
        manager.addListener(listener);
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        // Kept so the online state can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        assertTrue(manager.isNetworkConnected());

        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged();
        assertFalse(manager.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(online);
        connectivityChanged();
        assertTrue(manager.isNetworkConnected());
        // One call per change, in order: false when the network went away, true when it came back.
        assertEquals(Arrays.asList(false, true), heard);
        manager.removeListener(listener);
        // After removeListener, a further change adds nothing, so the list stays at 2.
        connectivityChanged();
        assertEquals(2, heard.size());

        // In battery saver the state is read afresh, without waiting for a broadcast.
        shadowOf(mApp.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // No broadcast follows this change, so the false below can only come from a fresh read.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(manager.isNetworkConnected());
    }

    @Test
    public void screensAskingForWifiOrMobileDataGetWhetherEitherIsOn() {
        InternetConnectionForBSM bsm = InternetConnectionForBSM.getInstance();
        mApp.getSystemService(WifiManager.class).setWifiEnabled(false);
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        // Both radios are off here; each of the next two cases turns on just one of them and
        // expects true.
        assertFalse(bsm.isWiFiOrDataTurnedOn(mApp));
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        assertTrue(bsm.isWiFiOrDataTurnedOn(mApp));
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        mApp.getSystemService(WifiManager.class).setWifiEnabled(true);
        assertTrue(bsm.isWiFiOrDataTurnedOn(mApp));
    }
}
