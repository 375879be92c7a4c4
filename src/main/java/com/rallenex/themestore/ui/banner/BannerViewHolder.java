/*
 * Holds a banner ad row. It finds its layout and card container once at creation, and on each bind
 * it swaps the given view into the card as the card's only child.
 */
package com.rallenex.themestore.ui.banner;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallenex.common.ui.ads.BaseAdViewHolder;
import com.steroid.launcher.R;

public class BannerViewHolder extends BaseAdViewHolder {
    public final RelativeLayout mBannerLayout;
    public final CardView mBannerCardView;

    public BannerViewHolder(View itemView) {
        super(itemView);

        mBannerLayout = (RelativeLayout) itemView.findViewById(R.id.item_banner_layout);
        mBannerCardView = (CardView) itemView.findViewById(R.id.top_banner_card_view);
    }

    @Override
    public void bindView(View itemView) {
        if (itemView != null) {
            // A view can have only one parent, so its old parent is emptied first; that parent
            // loses all of its other children too.
            if (itemView.getParent() != null) {
                ((ViewGroup)itemView.getParent()).removeAllViews();
            }
            // The card is cleared so the new view is its only child; a null view leaves the card
            // unchanged.
            mBannerCardView.removeAllViews();
            mBannerCardView.addView(itemView);
        }
    }

}
