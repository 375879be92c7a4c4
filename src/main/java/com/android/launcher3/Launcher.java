package com.android.launcher3;

import android.app.Activity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.rallenex.steroid.SteroidLauncherModel;

/**
 * The HOME activity: the home screen that this layer's parts join.
 */
public class Launcher extends Activity implements SteroidLauncherModel.Callbacks {

    private final View.OnTouchListener mHapticFeedbackTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            return false;
        }
    };

    /**
     * Touch listener that gives haptic feedback when a view is pressed; it does not consume the
     * touch.
     */
    public View.OnTouchListener o() {
        return mHapticFeedbackTouchListener;
    }

    @Override
    public void onIconShapeChanged() {
    }

    @Override
    public void onBlurStyleChanged() {
    }

    @Override
    public void onSkinChanged() {
    }

    @Override
    public void reloadWorkSpace() {
    }

    @Override
    public void reloadAllAppsContainer() {
    }

    @Override
    public void reloadHotSeat() {
    }

    @Override
    public void reloadQSB() {
    }
}
