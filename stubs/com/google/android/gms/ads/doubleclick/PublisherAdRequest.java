// Stand-in for Play services ads' PublisherAdRequest
// (com.google.android.gms.ads.doubleclick.PublisherAdRequest): the real SDK is not served. An ad
// request; the stand-in ad views answer every request with "no fill".
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    /**
     * The error code an ad listener gets when no ad could be served.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
