/*
 * Forwards each wallpaper-change broadcast to the app-wide SteroidAppState singleton after a
 * verbose log line; the receiver holds no state of its own.
 */
package com.rallenex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallenex.steroid.SteroidAppState;

public class WallpaperChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "WallpaperChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // called when wallpaper is changed
        CustomLog.v(TAG, "OOM ISSUE: Inside onReceive: calling appState.wallpaperChanged");

        SteroidAppState appState = SteroidAppState.getInstance();
        appState.onWallpaperChanged();
    }
}
