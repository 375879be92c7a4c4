/*
 * Base RecyclerView adapter for theme store lists. It keeps the context and data manager, and it
 * builds margined layout params for native ad rows once from the card margin dimensions. It also
 * supplies ad handling shared by subclasses: ad holders are recycled even when RecyclerView would
 * refuse, and ad views are fetched from the data manager and bound into their holder.
 */
package com.rallenex.themestore.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallenex.common.CustomLog;
import com.rallenex.common.ui.BaseViewHolder;
import com.rallenex.common.ui.ads.AdContainerViewHolder;
import com.rallenex.common.ui.ads.BaseAdViewHolder;
import com.rallenex.common.ui.ads.NativeAdViewHolder;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

public abstract class ThemeStoreBaseViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected final Context mContext;
    /**
     * Built once in the constructor from the card margins, with full width and wrap-content
     * height.
     */
    protected LinearLayout.LayoutParams mNativeAdLayoutParams;
    protected ThemeStoreDataManager mThemeStoreDataManager;
    private String TAG = ThemeStoreBaseViewAdapter.class.getSimpleName();

    public ThemeStoreBaseViewAdapter(Context context, ThemeStoreDataManager dataManager) {
        mContext = context;
        mThemeStoreDataManager = dataManager;

        Resources resources = context.getResources();
        int marginLeft = resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_left);
        int marginRight = resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_right);

        mNativeAdLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mNativeAdLayoutParams.setMargins(marginLeft, resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_top), marginRight, resources.getDimensionPixelOffset(R.dimen.ts_card_layout_margin_bottom));

    }

    @Override
    public boolean onFailedToRecycleView(BaseViewHolder holder) {
        // Returning true tells RecyclerView to recycle the holder despite its transient state;
        // this applies to every view type that maps to an ad category.
        if (AdsCategoryType.getFromId(holder.getItemViewType()) != null) {
            return true;
        }
        return super.onFailedToRecycleView(holder);
    }

    protected void bindAdView(BaseAdViewHolder holder, ThemeStoreBaseCard item, int position, LayoutType layoutType) {
        if (holder instanceof AdContainerViewHolder || holder instanceof NativeAdViewHolder) {
            int relativeIndex = item.getRelativeIndex();
            // The ad category comes from the card's spanY name; if no category matches, the holder
            // is left unbound.
            AdsCategoryType adType = AdsCategoryType.getFromName(item.getSpanY());
            if (adType != null) {
                // The ad view is looked up by layout type and the card's relative index, not by
                // its adapter position.
                View adView = mThemeStoreDataManager.getAdsContentData(layoutType, relativeIndex);
                CustomLog.v(TAG, "onAdsReceived, relativeIndex : " + item.getRelativeIndex() + "adapterIndex : " + position);
                holder.bindView(adView);
            }
        } else {
            // Any other holder type is only logged and nothing is bound.
            CustomLog.loadMoreIssue(TAG, "onAdsReceived, Holder mismatch issue: In onBindViewHolder: Case->ADS: holder is neither AdContainerViewHolder nor NativeAdViewHolder");
        }
    }

}
