/*
 * Temporary overlay service. Each start shows the hint only if no hint view is attached yet, then
 * restarts a 5-second timer that calls stopSelf; tapping the hint also stops the service.
 * onDestroy cancels the timer and removes the view, so either way of stopping takes the hint off
 * the screen. mHintView is set only after addView succeeds, so onDestroy never removes a view that
 * was not added.
 */
package com.rallenex.customization.applock;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallenex.common.CustomLog;
import com.steroid.launcher.R;

/**
 * Shows a hint over the system usage access screen, telling the user to allow usage access for
 * this app, then stops after a few seconds or when the hint is tapped.
 */
public class HintDisplayService extends Service {

    private static final long HINT_DISPLAY_DURATION = 5000;

    private Handler mHandler;
    private View mHintView;
    private WindowManager mWindowManager;
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the hint is showing keeps the same view and only extends its time
        // on screen.
        if (mHintView == null) {
            showHint();
        }
        mHandler.removeCallbacks(mStopRunnable);
        mHandler.postDelayed(mStopRunnable, HINT_DISPLAY_DURATION);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mStopRunnable);
        if (mHintView != null) {
            try {
                // A failed removal is only logged; the reference is cleared either way.
                mWindowManager.removeView(mHintView);
            } catch (Exception e) {
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }
            mHintView = null;
        }
        super.onDestroy();
    }

    private void showHint() {
        View hintView = LayoutInflater.from(this).inflate(R.layout.app_lock_hint_overlay, null);
        TextView hintText = (TextView) hintView.findViewById(R.id.app_lock_hint_text);
        hintText.setText(getString(R.string.app_lock_usage_access_hint,
                getApplicationInfo().loadLabel(getPackageManager())));
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        // TYPE_PHONE cannot be used for overlays from Android O on, so TYPE_APPLICATION_OVERLAY is
        // chosen there.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Full width at the bottom of the screen. FLAG_NOT_FOCUSABLE leaves key input to the
        // screen below while the hint can still be tapped.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        try {
            mWindowManager.addView(hintView, params);
            mHintView = hintView;
        } catch (Exception e) {
            // Without the overlay permission the hint cannot be drawn.
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }
}
