// Stand-in for Play services ads' AdListener (com.google.android.gms.ads.AdListener): the real SDK
// is not served. Callbacks of an ad view or interstitial; every method is a no-op by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
