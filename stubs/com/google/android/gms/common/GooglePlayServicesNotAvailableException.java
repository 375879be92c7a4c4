// Stand-in for Play services' GooglePlayServicesNotAvailableException: the real library is not
// served.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * The code only goes into the message here; the Play services class also keeps it in a public
     * errorCode field.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
