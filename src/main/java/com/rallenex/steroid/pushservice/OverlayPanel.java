/*
 * Shows a view across the top of the screen as an overlay window. onStartCommand with
 * ACTION_OVERLAY_PANEL inflates the view, attaches it and starts a 10-second countdown, and the
 * first outside touch restarts that countdown at 5 seconds. When the timer ends, hideView slides
 * and fades the view, then stops the service, and onDestroy removes the view. mView,
 * mWindowManager and mCountDownTimer are shared across these callbacks.
 */
package com.rallenex.steroid.pushservice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher3.LauncherUtils;
import com.rallenex.common.CustomLog;
import com.steroid.launcher.R;

public class OverlayPanel extends Service {

    private static final String TAG = OverlayPanel.class.getSimpleName();
    private CountDownTimer mCountDownTimer;
    private View mView;
    private WindowManager mWindowManager;

    public static final String ACTION_OVERLAY_PANEL = "com.steroid.overlay.panel";

    public OverlayPanel() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWindowManager is assigned in onStartCommand before mView is, so it is set whenever
        // mView is non-null.
        if (mView != null) mWindowManager.removeView(mView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_OVERLAY_PANEL.equals(intent.getAction())) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater)
                    getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A repeated start detaches the previous panel before inflating a new one, so this
            // service keeps at most one overlay window attached.
            if (mView != null) mWindowManager.removeView(mView);
            mView = inflater.inflate(R.layout.overlay_prompt_steroid, null);

            final int layout_parms;
            // Apps must use TYPE_APPLICATION_OVERLAY from Oreo on; earlier releases use
            // TYPE_PHONE.
            if (LauncherUtils.atLeastOreo)
                layout_parms = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                layout_parms = WindowManager.LayoutParams.TYPE_PHONE;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        layout_parms,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP;

                mWindowManager.addView(mView, params);

                mView.setOnTouchListener(new View.OnTouchListener() {
                    boolean touchedOutside = false;

                    @Override public boolean onTouch(View v, MotionEvent event) {
                        CustomLog.stdefault(TAG, "onTouch " + event.getAction());
                        // touchedOutside makes only the first outside touch count. Example: a tap
                        // 3 s into the 10 s timer replaces it with a fresh 5 s timer, so the panel
                        // hides at about 8 s, and later outside taps change nothing. Returning
                        // false leaves every event unconsumed.
                        if(event.getAction() == MotionEvent.ACTION_OUTSIDE && !touchedOutside && mCountDownTimer != null) {
                          CustomLog.stdefault(TAG, "onTouch OUTSIDE-- reseting timer ");
                            mCountDownTimer.cancel();
                            setTimer(5000);
                            touchedOutside = true;
                        }
                        return false;
                    }
                });
                setTimer(10000);
            }

        // If the process dies before stopSelf, the system restarts the service and redelivers the
        // last intent, which shows the panel again.
        return Service.START_REDELIVER_INTENT;

    }

    private void setTimer(long milliSec) {
        // Ticks every 1000 ms, but onTick is empty; only onFinish has an effect.
        mCountDownTimer = new CountDownTimer(milliSec, 1000) {
            @Override
            public void onFinish() {
                CustomLog.stdefault(TAG, "Dismissing as Timer done ");
                hideView();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };

        mCountDownTimer.start();
    }

    private void hideView() {
        CustomLog.stdefault(TAG, "hideView");
        // Moves the view up 100 px and fades it over 200 ms. Only when the animation ends is the
        // view hidden and the service stopped, which leads to onDestroy removing the window.
        mView.animate().translationY(-100).alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mView.setVisibility(View.GONE);
                stopSelf();
            }
        });
    }
}
