/*
 * Receives fingerprint scan outcomes: success, a rejected finger, or an error.
 */
package com.rallenex.customization.applock.fingerprint;

public interface FingerprintCallback {

    void onAuthenticationSuccessCallback();

    void onAuthenticationFailureCallback();

    void onAuthenticationErrorCallback();

}
