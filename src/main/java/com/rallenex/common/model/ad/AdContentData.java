/*
 * Mutable holder for one ad slot. The type and page block are given at construction, and the ad
 * view, loaded flag and relative index are filled in later through setters.
 */
package com.rallenex.common.model.ad;

import android.view.View;

public class AdContentData {
    private View mAdView;
    private String mType;
    private boolean mIsAdLoaded;
    private int mPageBlock;
    private int mRelativeIndex;

    /**
     * Until the setters run, the view is null, the loaded flag is false and the relative index is
     * 0, so callers should check isAdLoaded before using getAdView.
     */
    public AdContentData(final String type, final int pageBlock) {
        this.mPageBlock = pageBlock;
        this.mType = type;
    }

    public View getAdView() {
        return mAdView;
    }

    public int getPageBlock() {
        return mPageBlock;
    }

    public int getRelativeIndex() {
        return mRelativeIndex;
    }

    public String getType() {
        return mType;
    }

    public boolean isAdLoaded() {
        return mIsAdLoaded;
    }

    public void setAdLoaded(final boolean adLoaded) {
        this.mIsAdLoaded = adLoaded;
    }

    public void setAdView(final View adView) {
        this.mAdView = adView;
    }

    public void setPageBlock(final int pageBlock) {
        this.mPageBlock = pageBlock;
    }

    public void setRelativeIndex(final int relativeIndex) {
        this.mRelativeIndex = relativeIndex;
    }

    public void setType(final String type) {
        this.mType = type;
    }
}
