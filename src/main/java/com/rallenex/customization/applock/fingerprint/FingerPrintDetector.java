/*
 * Checks whether fingerprint unlock can be used and starts a scan for the app lock. It uses the
 * platform keyguard and fingerprint services, which the constructor obtains only on API 23 and
 * above. The checks cover the USE_FINGERPRINT permission, the sensor hardware and enrolled
 * fingerprints. processFingerprint creates a FingerprintHandler that reports results to the
 * listener given here. The handler is kept so cancelAuthentication can stop that scan.
 * processFingerprint calls the keyguard and fingerprint managers directly, so it needs the API 23
 * setup from the constructor.
 */
package com.rallenex.customization.applock.fingerprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.rallenex.customization.applock.AppLockPreferences;
import com.steroid.launcher.R;

public class FingerPrintDetector {

    private final Context mContext;
    /**
     * Stays null below API 23, as does mFingerprintManager.
     */
    private KeyguardManager mKeyguardManager;
    private FingerprintCallback mFingerprintCallback;
    /**
     * Handler of the most recent scan; it is null until processFingerprint has run.
     */
    private FingerprintHandler mFingerPrintHandler;
    private FingerprintManager mFingerprintManager;
    /**
     * Dialog most recently shown by showAlertMessage; the negative button's listener dismisses it
     * through this field.
     */
    private AlertDialog mAlertDialog;

    public FingerPrintDetector(Context context, FingerprintCallback listener) {
        mContext = context;
        // A null listener leaves the field null, and that value is what processFingerprint hands
        // to every FingerprintHandler.
        if (listener != null) {
            mFingerprintCallback = listener;
        }
        if (Build.VERSION.SDK_INT >= 23){
            mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    public void cancelAuthentication() { // this is used to stop the fingerprint scanning
        // Does nothing before the first scan, and cancels only the latest handler.
        if(mFingerPrintHandler != null){
            mFingerPrintHandler.onAuthenticationCancel();
        }
    }

    /*** check if the device(API >= 23) is fingerprint enrolled */
    @SuppressLint("NewApi")
    public boolean isFingerPrintEnrolled() {
        if (fingerprintPermissionGranted(mContext)) {
            // With a null manager (below API 23) this branch is skipped, so the method returns
            // true whenever permission is granted.
            if (mFingerprintManager != null && !mFingerprintManager.hasEnrolledFingerprints()) {
                // With no fingerprints enrolled, the stored fingerprint setting is turned off and
                // a non-cancelable dialog offers the system security settings.
                new AppLockPreferences(mContext).saveFingerPrintEnableStatus(false);
                showAlertMessage(R.string.enroll_fp_alert_title, R.string.enroll_fp_alert_message,
                        R.string.enroll_fp_alert_positive_btn_txt,

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            }
                        }, R.string.enroll_fp_alert_negative_btn_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // showAlertMessage assigns mAlertDialog before showing it, so this
                                // dismisses the same dialog.
                                mAlertDialog.dismiss();
                            }
                        }, false);

                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /*** check if the device(API >= 23) fingerprint scanner is detected .i.e any fingerprint device exist in the current device */
    public boolean isHardwareDetected() {
        // Order matters: the null check makes lower APIs return false without touching the
        // manager, and the permission check runs before the hardware query.
        return mFingerprintManager != null
                && fingerprintPermissionGranted(mContext)
                && mFingerprintManager.isHardwareDetected();
    }

    @SuppressLint("NewApi")
    public void processFingerprint() {
        // Without a secure lock screen nothing starts and the callback never fires. Each call
        // replaces the stored handler without cancelling the earlier one. The null crypto object
        // leaves the scan unbound to any key.
        if (mKeyguardManager.isKeyguardSecure()) {
            //Create a new FingerprintHandler instance
            mFingerPrintHandler = new FingerprintHandler(mContext, mFingerprintCallback);
            //Start the authentication
            mFingerPrintHandler.startAuth(mFingerprintManager, null);
        }
    }


    /** show alert message (used to show info if the 'fingerprint' has not enrolled in the android device) */
    private void showAlertMessage(int titleRes, int alertMsg, int positiveRess,
                                 DialogInterface.OnClickListener positiveClick, int negativeRess,
                                 DialogInterface.OnClickListener negativeClick, boolean isCancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(titleRes)
                .setMessage(alertMsg)
                .setPositiveButton(positiveRess, positiveClick)
                .setCancelable(isCancelable);
        // Passing 0 as negativeRess leaves out the negative button.
        if (negativeRess != 0) {
            builder.setNegativeButton(negativeRess, negativeClick);
        }
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /*** check if the 'use fingerprint' has granted for the application */
    private boolean fingerprintPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }
}
