// Stand-in for Play services ads' publisher ad view: the real SDK is not served. A plain empty view
// that loads no ad: every load reports a failed load (no fill) to its listener, on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mIsLoading;
    private boolean mIsDestroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The id is ignored here; the Play services view keeps it and throws from loadAd if it is not
     * set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void loadAd(PublisherAdRequest adRequest) {
        if (mIsDestroyed) {
            return;
        }
        mIsLoading = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                if (!mIsDestroyed && mAdListener != null) {
                    mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mIsDestroyed = true;
        mIsLoading = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isLoading() {
        return mIsLoading;
    }
}
