/*
 * Creates and loads Google publisher ad views and interstitials, and turns the Google AdListener
 * callbacks into AdLoadingListener calls. An ad card in a list gets an empty container from
 * getAdsViewHolder. setupAndLoadAds builds that card's ad view and hands it to the caller only
 * after its first successful load, so the caller can then bind it into the container.
 * getGoogleAdView builds a view without loading it, and loadAd starts a load with a fresh request.
 */
package com.rallenex.common.utilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.rallenex.common.CustomLog;
import com.rallenex.common.model.ad.AdContentData;
import com.rallenex.common.ui.BaseViewHolder;
import com.rallenex.common.ui.ads.AdContainerViewHolder;
import com.steroid.launcher.R;

/**
 * Google ad helpers: publisher ad views for banners and ad cards, interstitials, and the holders
 * of ad cards in the store lists.
 */
public class AdsUtilities {

    private static final String TAG = "AdsUtilities";

    /**
     * Loads an interstitial for the ad unit and shows it as soon as it has loaded.
     */
    public static void loadInterstitialAd(Context context, String adUnitId) {
        // Without an ad unit id nothing is created or loaded.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show is called as soon as loading ends; a failed load shows nothing and only
                // logs the error code.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                CustomLog.d(TAG, "Interstitial not loaded, error " + errorCode);
            }
        });
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Builds a publisher ad view for the ad unit and sizes, not loaded yet (see loadAd); the
     * listener hears whether its ad loaded. Returns null when there is no ad unit or no size, since
     * such a view could never load.
     */
    public static View getGoogleAdView(Context context, String adType, String adUnitId, AdSize[] adSizes,
                                       boolean notifyListener, final AdLoadingListener adLoadingListener) {
        if (TextUtils.isEmpty(adUnitId) || adSizes == null || adSizes.length == 0) {
            CustomLog.d(TAG, "getGoogleAdView: no ad unit or size for " + adType);
            return null;
        }
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSizes);
        // Without a listener the view loads silently; with one, both outcomes are forwarded, but
        // onAdInitialized is never called from here.
        if (adLoadingListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoadingListener.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    CustomLog.d(TAG, "Ad not loaded, error " + errorCode);
                    adLoadingListener.onAdFailedToLoad();
                }
            });
        }
        return adView;
    }

    /**
     * Starts loading an ad into the view with a plain request; callers pass none of their own.
     */
    public static void loadAd(PublisherAdView adView, PublisherAdRequest adRequest) {
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Holder of an ad card for the given ad view type: an empty container the slot's ad view is
     * placed in when it is bound.
     */
    public static BaseViewHolder getAdsViewHolder(Context context, int viewType) {
        // viewType only changes the log text: every ad view type gets the same container layout,
        // and an unknown id logs null.
        CustomLog.v(TAG, "getAdsViewHolder: " + AdsCategoryType.getFromId(viewType));
        // Inflating without a parent drops the root's layout params, so full-width, content-height
        // RecyclerView params are set by hand.
        View view = LayoutInflater.from(context).inflate(R.layout.ad_container_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AdContainerViewHolder(view);
    }

    /**
     * Builds and loads the ad of one ad card. When its ad has loaded the first time, the listener
     * gets the view (onAdInitialized) and then onAdLoaded; later loads only give onAdLoaded.
     */
    public static void setupAndLoadAds(final String adName, Context context, AdContentData adContentData,
                                       String adUnitId, AdSize[] adSizes, final AdLoadingListener adLoadingListener) {
        if (TextUtils.isEmpty(adUnitId) || adSizes == null || adSizes.length == 0) {
            CustomLog.d(TAG, "setupAndLoadAds: no ad unit or size for " + adName + " (" + adContentData.getType() + ")");
            return;
        }
        final PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSizes);
        adView.setAdListener(new AdListener() {
            // One flag per view: onAdInitialized fires on the first load only, while onAdLoaded
            // follows every load of the same view.
            private boolean mIsInitialized;

            @Override
            public void onAdLoaded() {
                if (!mIsInitialized) {
                    mIsInitialized = true;
                    // The view is handed over only once it holds an ad, so a slot whose loads all
                    // fail never gets a view and stays empty.
                    adLoadingListener.onAdInitialized(adView);
                }
                adLoadingListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                CustomLog.d(TAG, "Ad " + adName + " not loaded, error " + errorCode);
                // Unlike getGoogleAdView, the listener is called here without a null check, so
                // callers must pass one.
                adLoadingListener.onAdFailedToLoad();
            }
        });
        // null is fine here, because loadAd builds its own request.
        loadAd(adView, null);
    }
}
