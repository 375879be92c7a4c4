/*
 * Tracks whether the device has an active connected network and tells registered listeners when
 * connectivity broadcasts arrive. initAndRegisterNetworkListener stores the context, registers a
 * receiver for CONNECTIVITY_ACTION and seeds the cached mConnected flag without notifying anyone.
 * Each later broadcast re-reads ConnectivityManager and notifies every listener, whether or not
 * the state changed. isNetworkConnected normally answers from the cache, but while battery saver
 * is on it re-queries ConnectivityManager through the stored context. That context is also needed
 * by isBatterySaveMode, so init must run first.
 */
package com.rallenex.common.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.rallenex.common.CustomLog;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateManager {

    private static final String TAG = "NetworkStateManager";

    public interface ConnectionChangedListener {
        void onConnectionChanged(boolean isNetworkConnected);
    }

    private Context mContext;
    private static NetworkStateManager mNetworkStateManager = null;
    /**
     * Cached connectivity result. It is true only when the active network's state is CONNECTED,
     * and every update or forced check rewrites it.
     */
    private boolean mConnected;

    /**
     * Created lazily by addListener. Because it is a HashSet, adding the same listener twice keeps
     * one entry, and the notification order is unspecified.
     */
    private Set<ConnectionChangedListener> mListeners;

    /**
     * Runs for each CONNECTIVITY_ACTION broadcast once registered. It refreshes mConnected and
     * always notifies listeners.
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            CustomLog.connectionError(TAG, "onReceive ");
            updateNetworkState(context, true);
        }
    };

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static NetworkStateManager getInstance() {
        if (mNetworkStateManager == null) {
            mNetworkStateManager = new NetworkStateManager();
        }
        return mNetworkStateManager;
    }

    private NetworkStateManager(){}

    /**
     * A missing ConnectivityManager or no active network counts as disconnected; for example, a
     * null networkInfo gives mConnected false. Exceptions thrown during the lookup or while
     * notifying are logged and not rethrown.
     */
    private void updateNetworkState(Context context, boolean notifyListeners) {
        try {
            NetworkInfo networkInfo = null;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
                networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                mConnected = true;
            } else {
                CustomLog.connectionError(TAG, "updateNetworkState networkInfo=" + networkInfo);
                mConnected = false;
            }
            if (notifyListeners) {
                notifyStateToAll();
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    private void notifyState(ConnectionChangedListener listener) {
        listener.onConnectionChanged(mConnected);
    }

    /**
     * Does nothing until the first addListener call has created the set.
     */
    private void notifyStateToAll() {
        if (mListeners != null) {
            for (ConnectionChangedListener listener : mListeners) {
                CustomLog.connectionError(TAG, " Listener=" + listener + " connected=" + mConnected);
                notifyState(listener);
            }
        }
    }

    public void addListener(ConnectionChangedListener l) {
        if (mListeners == null) {
            mListeners = new HashSet<ConnectionChangedListener>();
        }
        mListeners.add(l);
    }

    public void removeListener(ConnectionChangedListener l) {
        CustomLog.connectionError(TAG, "removeListener l=" + l);
        // Null listeners, and calls made before any addListener, are ignored.
        if (mListeners != null && l != null) {
            mListeners.remove(l);
        }
    }

    /**
     * Returns false before initAndRegisterNetworkListener has stored a context. It also returns
     * false below Lollipop, where PowerManager.isPowerSaveMode is not available.
     */
    public boolean isBatterySaveMode() {
        boolean batterySaveMode = false;
        if (mContext != null) {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                batterySaveMode = powerManager.isPowerSaveMode();
            }
        }
        return batterySaveMode;
    }

    public void forceGetNetworkConnectionState(Context context, boolean notifyListeners) {
        // The logged value is the cached state from before this refresh.
        CustomLog.connectionError(TAG, "forceGetNetworkConnectionState =" + mConnected);
        updateNetworkState(context, notifyListeners);
    }

    /**
     * Example: with battery saver on, a cached true is replaced by the live result from
     * ConnectivityManager, and that result is also written to mConnected for later calls.
     */
    public boolean isNetworkConnected() {
        if (isBatterySaveMode()) {
            return isNetworkConnectedForceCheck();
        } else {
            CustomLog.connectionError(TAG, "isNetworkConnected =" + mConnected);
            return mConnected;
        }
    }


    /**
     * Uses the stored context. Before init, the call fails inside the try, the error is logged,
     * and the current cached value is returned unchanged.
     */
    public boolean isNetworkConnectedForceCheck() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                mConnected = true;
            } else {
                CustomLog.connectionError(TAG, "isNetworkConnectedForceCheck networkInfo=" + networkInfo);
                mConnected = false;
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
        return mConnected;
    }


    /**
     * Seeds mConnected with notifyListeners false, so listeners only hear about later broadcasts.
     */
    public void initAndRegisterNetworkListener(Context mContext) {
        this.mContext = mContext;
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        updateNetworkState(mContext, false);
    }

    public void unregisterNetworkListener(Context mContext) {
        if (mNetworkStateReceiver != null) {
            // Android throws IllegalArgumentException if the receiver is not currently registered,
            // so this should pair with a prior initAndRegisterNetworkListener.
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

}
