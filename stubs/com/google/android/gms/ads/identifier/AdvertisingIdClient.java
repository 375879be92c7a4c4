// Stand-in for Play services' AdvertisingIdClient
// (com.google.android.gms.ads.identifier.AdvertisingIdClient): the real library is not served.
// There are no Play services here, so it answers no id: getAdvertisingIdInfo always throws the
// "not available" exception.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * ConnectionResult.SERVICE_MISSING.
     */
    private static final int SERVICE_MISSING = 1;

    /**
     * Play services throws IllegalStateException when this is called on the main thread; this stub
     * throws the not-available exception on every thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    public static final class Info {

        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
