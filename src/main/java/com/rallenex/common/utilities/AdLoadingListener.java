/*
 * Receives what AdsUtilities forwards from a Google ad view's listener: in setupAndLoadAds,
 * onAdInitialized once with the view, then onAdLoaded or onAdFailedToLoad for each load.
 */
package com.rallenex.common.utilities;

import android.view.View;

/**
 * Callbacks of one ad slot; each caller overrides only the ones it needs, the rest do nothing.
 */
public abstract class AdLoadingListener {

    /**
     * The ad view has been created for the slot, before its ad is loaded.
     */
    public void onAdInitialized(View adView) {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad() {
    }

    /**
     * Whether the slot's ad has loaded; false unless the owner keeps that state.
     */
    public boolean isAdLoaded() {
        return false;
    }
}
