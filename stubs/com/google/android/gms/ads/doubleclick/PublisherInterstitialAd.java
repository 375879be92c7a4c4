// Stand-in for Play services ads' PublisherInterstitialAd
// (com.google.android.gms.ads.doubleclick.PublisherInterstitialAd): the real SDK is not served.
// It loads no ad: every load reports a failed load (no fill) to its listener, on the main thread,
// so it is never loaded and show() does nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    public PublisherInterstitialAd(Context context) {
    }

    /**
     * The id is ignored here; the Play services interstitial needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
