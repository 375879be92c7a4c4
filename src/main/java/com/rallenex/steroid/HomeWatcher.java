/*
 * The expected order is setOnHomePressedListener, then startWatch, then stopWatch. The receiver
 * exists only once a listener is set, and the two watch calls register and unregister that same
 * receiver with the stored context. The reason extra of each broadcast decides which listener
 * method runs.
 */
package com.rallenex.steroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system's close-dialogs broadcast and tells a listener when the Home key
 * ("homekey") or the recents key ("recentapps") was pressed.
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        // Only ACTION_CLOSE_SYSTEM_DIALOGS is matched; the key that was pressed is read from its
        // reason extra.
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Setting a listener is what enables startWatch, because the receiver is created here.
        mReceiver = new InnerReceiver();
    }

    /**
     * Registers the receiver; does nothing before a listener is set.
     */
    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts without a reason extra, or arriving while no listener is set, are
            // dropped.
            if (reason == null || mListener == null) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                // The recents key is reported through onHomeLongPressed. Any other reason calls
                // nothing.
                mListener.onHomeLongPressed();
            }
        }
    }
}
