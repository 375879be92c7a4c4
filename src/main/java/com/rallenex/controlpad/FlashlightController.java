/*
 * Keeps one flag for the torch mode and one for its availability. Each flag changes under the
 * object lock, and listeners are called only after the lock is released. UI requests go through
 * setFlashlight, which updates the flag before the hardware. The camera service's callbacks, run
 * on the main thread, then confirm or correct the flag through setTorchMode and setTorchAvailable.
 */
package com.rallenex.controlpad;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rallenex.common.CustomLog;

import java.util.ArrayList;

/**
 * Turns the torch of the camera that has a flash (the back camera first) on and off through
 * CameraManager.setTorchMode (M and above), and forwards the camera service's torch callbacks:
 * mode changes, errors and availability.
 */
public class FlashlightController {
    private static final String TAG = "FlashlightController";

    private final CameraManager mCameraManager;
    private final ArrayList<FlashlightListener> mListeners = new ArrayList<>();
    /**
     * Null when no camera reports a flash or the lookup threw. The torch callback is then never
     * registered, so availability stays false.
     */
    private String mCameraId;
    /**
     * Set first by setFlashlight, then corrected by the torch callback.
     */
    private boolean mFlashlightEnabled;
    /**
     * Turns true only once a mode change arrives for mCameraId.
     */
    private boolean mTorchAvailable;

    public FlashlightController(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraId = getCameraId();
        } catch (Throwable e) {
            CustomLog.e(TAG, "Couldn't initialize, e=" + e);
            return;
        }
        if (mCameraId != null) {
            // Callbacks arrive on the main thread, whichever thread built the controller.
            mCameraManager.registerTorchCallback(mTorchCallback, new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Adding the same listener twice is ignored. mListeners has its own lock, separate from the
     * state lock on this.
     */
    public void addListener(FlashlightListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Listeners hear the requested mode at once; a refused request (no flash camera, camera busy)
     * turns it back off and reports an error.
     */
    public void setFlashlight(boolean enabled) {
        // The error is only noted inside the lock and dispatched after it, so no listener runs
        // while the lock is held.
        boolean pendingError = false;
        synchronized (this) {
            // A request for the current mode skips the hardware, but the mode is still reported
            // below.
            if (mFlashlightEnabled != enabled) {
                mFlashlightEnabled = enabled;
                try {
                    mCameraManager.setTorchMode(mCameraId, enabled);
                } catch (Exception e) {
                    CustomLog.e(TAG, "Couldn't set torch mode, e=" + e);
                    // A failed switch is recorded as off whatever was asked. For example, asking
                    // for on while the camera is in use makes listeners hear false and then an
                    // error.
                    mFlashlightEnabled = false;
                    pendingError = true;
                }
            }
        }
        dispatchModeChanged(mFlashlightEnabled);
        if (pendingError) {
            dispatchError();
        }
    }

    /**
     * Returns the first back-facing camera with a flash, else the first flash camera in list
     * order, else null. For example, ids "0" (front, flash) and "1" (back, flash) give "1"; with
     * only "0" it gives "0". Camera access errors propagate to the constructor.
     */
    private String getCameraId() throws Exception {
        String flashCameraId = null;
        for (String id : mCameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
            Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (flashAvailable != null && flashAvailable) {
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
                if (flashCameraId == null) {
                    flashCameraId = id;
                }
            }
        }
        return flashCameraId;
    }

    /**
     * Reached only from the torch callback. It never touches the hardware and reports only a real
     * change.
     */
    private void setTorchMode(boolean enabled) {
        boolean changed;
        synchronized (this) {
            changed = mFlashlightEnabled != enabled;
            mFlashlightEnabled = enabled;
        }
        if (changed) {
            dispatchModeChanged(enabled);
        }
    }

    private void setTorchAvailable(boolean available) {
        boolean changed;
        synchronized (this) {
            changed = mTorchAvailable != available;
            mTorchAvailable = available;
        }
        if (changed) {
            dispatchAvailabilityChanged(available);
        }
    }

    /**
     * Listeners are called on a snapshot, so a listener may add listeners during dispatch without
     * a ConcurrentModificationException.
     */
    private ArrayList<FlashlightListener> copyListeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    private void dispatchModeChanged(boolean enabled) {
        for (FlashlightListener listener : copyListeners()) {
            listener.onFlashlightChanged(enabled);
        }
    }

    private void dispatchError() {
        for (FlashlightListener listener : copyListeners()) {
            listener.onFlashlightError();
        }
    }

    private void dispatchAvailabilityChanged(boolean available) {
        for (FlashlightListener listener : copyListeners()) {
            listener.onFlashlightAvailabilityChanged(available);
        }
    }

    private final CameraManager.TorchCallback mTorchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeUnavailable(String cameraId) {
            if (TextUtils.equals(cameraId, mCameraId)) {
                setTorchAvailable(false);
            }
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (TextUtils.equals(cameraId, mCameraId)) {
                // A mode change shows the torch is usable again, so availability is restored
                // before the mode is reported.
                setTorchAvailable(true);
                setTorchMode(enabled);
            }
        }
    };

    /**
     * Methods run on the main thread for camera events, or on the thread that called
     * setFlashlight.
     */
    public interface FlashlightListener {
        /**
         * Called when the flashlight was turned off or on.
         */
        void onFlashlightChanged(boolean enabled);

        /**
         * Called when there is an error that turns the flashlight off.
         */
        void onFlashlightError();

        /**
         * Called when the flashlight availability changes.
         */
        void onFlashlightAvailabilityChanged(boolean available);
    }
}
