/*
 * Takes the platform's fingerprint events for one scan and forwards them to a FingerprintCallback,
 * showing help hints as toasts. startAuth creates the cancellation signal and begins scanning.
 * onAuthenticationCancel uses that signal, so it does nothing before startAuth. Only two error
 * codes reach the callback.
 */
package com.rallenex.customization.applock.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Recreated by each startAuth call; null before the first one.
     */
    public CancellationSignal mCancellationSignal;
    private Context mContext;
    private FingerprintCallback mFingerprintCallback;
    private final String TAG = FingerprintHandler.class.getSimpleName();
    private final int  ERR_TOO_MANY_ATTEMPTS = 7;
    private final int ERR_SENSER_DISABLED = 9;

    public FingerprintHandler(Context mContext, FingerprintCallback fingerprintCallback) {
        this.mContext = mContext;
        this.mFingerprintCallback = fingerprintCallback;
    }

    public void onAuthenticationCancel(){
        if (mCancellationSignal != null) {
            //Cancel the authentication
            mCancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        // Any other error code is dropped without notifying the callback.
        if (errMsgId == ERR_TOO_MANY_ATTEMPTS || errMsgId == ERR_SENSER_DISABLED){
          mFingerprintCallback.onAuthenticationErrorCallback();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // Fires for each rejected finger; the scan itself keeps running.
        mFingerprintCallback.onAuthenticationFailureCallback();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Concatenating with an empty string turns a null helpString into the text "null" rather
        // than throwing.
        Toast.makeText(mContext, "" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mFingerprintCallback.onAuthenticationSuccessCallback();
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        // Created before the permission check, so after any startAuth call onAuthenticationCancel
        // has a signal, even if scanning never began.
        mCancellationSignal = new CancellationSignal();

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // With a null handler, events are delivered on the main looper.
        manager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }
}
