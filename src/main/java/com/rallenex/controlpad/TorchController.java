/*
 * Turns a camera flash on as a torch through camera2. openCamera picks the first camera that
 * reports a flash and opens it asynchronously. When the device opens, the callback builds a
 * preview request in torch flash mode, aims it at a small offscreen SurfaceTexture and repeats it
 * once the session is configured. closeCam turns the torch off by closing the session and the
 * device. Because the callbacks fill in the device and session fields later, a closeCam that runs
 * before onOpened finds nothing to close.
 */
package com.rallenex.controlpad;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.rallenex.common.CustomLog;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class TorchController {

    private Surface mSurface;
    private CameraCaptureSession mSession;
    private CameraDevice mCameraDevice;
    private CaptureRequest.Builder mBuilder;
    private SurfaceTexture mSurfaceTexture;
    private Context mContext;
    private static final String TAG = "TorchController";
    /**
     * Fetched once in the constructor; getFlashAvailableCameraId looks up its own manager instead.
     */
    private final CameraManager mCameraManager;

    public TorchController(Context context) {
        mContext = context;
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns the first camera ID that reports a flash, falling back to "0" when the context is
     * null, no camera reports a flash, or the lookup throws.
     */
    private String getFlashAvailableCameraId() {
        String flashOnCameraId = "0";
        try {
            if (mContext != null) {
                CameraManager cManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIdList = cManager.getCameraIdList();
                for (String id : cameraIdList) {
                    CameraCharacteristics characteristics = cManager.getCameraCharacteristics(id);
                    if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        flashOnCameraId = id;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "Exception e= " + e);
        }
        return flashOnCameraId;
    }

    /**
     * Static, so callers can check for a flash without building a controller; it returns false
     * when there are no cameras or the lookup throws.
     */
    public static boolean isFlashAvailable(Context mContext) {
        boolean flashAvailable = false;
        try {
            CameraManager cManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = cManager.getCameraIdList();
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = cManager.getCameraCharacteristics(id);
                flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flashAvailable) {
                    break;
                }
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
        return flashAvailable;
    }

    public boolean closeCam() {
        // Releases the device even when no session was configured; true is returned only when a
        // session existed and was closed.
        if (mCameraDevice != null) {

            boolean hadSession = mSession != null;
            if (hadSession) {
                mSession.close();
            }
            mCameraDevice.close();
            mCameraDevice = null;
            // Clearing both fields means a second closeCam returns false, and the next openCamera
            // starts fresh.
            mSession = null;

            return hadSession;
        }
        return false;
    }

    /**
     * Returns before the torch lights; success continues in onOpened. The null handler sends
     * callbacks to the looper of the calling thread.
     */
    public void openCamera() throws CameraAccessException {
        String cameraId = getFlashAvailableCameraId();
        mCameraManager.openCamera(cameraId, new CameraDeviceStateCallback(), null);

    }

    private class CameraDeviceStateCallback extends CameraDevice.StateCallback {

        /**
         * Returns the smallest available output size for the given camera.
         *
         * @param cameraId the id of the camera to get the size from. The camera must support SurfaceTextures.
         * @return the smallest available size.
         * @throws IllegalStateException if the camera reports no output sizes.
         * @throws CameraAccessException If the camera device has been disconnected and hasn't been swapped with a new object to take its place.
         */
        private Size getSmallestSize(String cameraId) throws CameraAccessException {

            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);

            if (sizes == null || sizes.length == 0) {
                throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");
            }
            // Keeps a size only when it is no larger in both dimensions than the current pick; for
            // example, 1920x1080, 640x480 and 320x240 end at 320x240.
            Size chosen = sizes[0];
            for (Size s : sizes) {
                if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                    chosen = s;
                }
            }

            return chosen;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {

        }

        @Override
        public void onError(CameraDevice camera, int error) {

            // Any device error only shows the flash-busy toast; the device is neither stored nor
            // closed here.
            Toast.makeText(mContext, mContext.getString(R.string.flash_busy_toast), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before the session is set up, so closeCam can release the device even if the
            // rest of the setup fails.
            mCameraDevice = camera;

            try {
                // The preview template with AE on and FLASH_MODE_TORCH keeps the flash lit for as
                // long as the request repeats.
                mBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

                List<Surface> outputSurfaces = new ArrayList<>();

                // The session needs an output target; frames sent to this texture are never drawn.
                mSurfaceTexture = new SurfaceTexture(1);

                // Since the frames are never shown, the buffer uses the smallest size the camera
                // supports for SurfaceTexture.
                Size size = getSmallestSize(mCameraDevice.getId());
                mSurfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                mSurface = new Surface(mSurfaceTexture);
                outputSurfaces.add(mSurface);

                mBuilder.addTarget(mSurface);

                camera.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // Stored so closeCam can close it; the repeating request keeps the torch
                        // on until then.
                        mSession = session;

                        try {
                            mSession.setRepeatingRequest(mBuilder.build(), null, null);


                        } catch (CameraAccessException e) {
                            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                        }

                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {

                    }
                }, null);

            } catch (Exception e) {
                // Any setup failure is only logged, and the device stays open in mCameraDevice
                // until closeCam releases it.
                CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
            }

        }
    }


}
