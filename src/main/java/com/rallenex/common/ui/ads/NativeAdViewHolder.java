package com.rallenex.common.ui.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of a native ad card: the item view is the container the native ad view is placed in.
 */
public class NativeAdViewHolder extends BaseAdViewHolder {

    private final ViewGroup mNativeAdContainer;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        mNativeAdContainer = (ViewGroup) itemView;
    }

    @Override
    public void bindView(View adView) {
        mNativeAdContainer.removeAllViews();
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            mNativeAdContainer.addView(adView);
        }
    }
}
