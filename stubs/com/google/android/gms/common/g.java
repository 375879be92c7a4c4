// Stand-in for Play services' GooglePlayServicesNotAvailableException
// (com.google.android.gms.common.GooglePlayServicesNotAvailableException), named as the decompiled
// code uses it: the real library is not served.
package com.google.android.gms.common;

public final class g extends Exception {

    public g(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
