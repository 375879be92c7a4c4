/*
 * Binds an ad view into the item view, which is cast to a ViewGroup and used directly as the ad's
 * container.
 */
package com.rallenex.common.ui.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of an ad card in a store list: the item view is the container the ad view is placed in.
 */
public class AdContainerViewHolder extends BaseAdViewHolder {

    private final ViewGroup mAdContainer;

    public AdContainerViewHolder(View itemView) {
        super(itemView);
        // Throws ClassCastException if the item layout's root view is not a ViewGroup.
        mAdContainer = (ViewGroup) itemView;
    }

    @Override
    public void bindView(View adView) {
        // A null ad view (still loading) leaves the slot empty, so a recycled holder never shows
        // another slot's ad.
        mAdContainer.removeAllViews();
        if (adView != null) {
            // A view can have only one parent, so it is detached from an earlier slot first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            mAdContainer.addView(adView);
        }
    }
}
