/*
 * Backs the list of themes inside one category, mixed with ad cards, using the same card scheme as
 * the category list. Cards carry a type and a relative index, and theme content is looked up in
 * the data manager's CATEGORY_BASED_THEMES data at bind time and at click time. It also records
 * each card's image loading outcome on the card, along with the last position bound. A tap on a
 * theme, when online, opens its detail through ThemesBottomNavItemClickListener and then reports a
 * view event to analytics, a real-time event helper and the theme engine.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.common.ui.BaseViewHolder;
import com.rallenex.common.ui.ads.BaseAdViewHolder;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewAdapter;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.util.List;

public class ThemeStoreCategoryDetailAdapter extends ThemeStoreBaseViewAdapter implements ThemeStoreBaseViewHolder.ViewHolderCardListener {

    private final List<ThemeStoreBaseCard> mBaseItemList;
    /**
     * Holds the last position passed to onBindViewHolder, or -1 before the first bind. It tracks
     * the most recent bind, not the highest position, since scrolling back binds lower ones.
     */
    private int mThemesLastItemPosition = -1;
    private ThemesBottomNavItemClickListener mThemeDetail;

    private final String TAG = ThemeStoreCategoryDetailAdapter.class.getSimpleName();
    private final ThemeStorePreferences mAppPref;

    public ThemeStoreCategoryDetailAdapter(Context ctx, List<ThemeStoreBaseCard> baseCardList, ThemeStoreDataManager dataManager, ThemeStorePreferences appPreferences, ThemesBottomNavItemClickListener listener) {
        super(ctx,dataManager);
        mBaseItemList = baseCardList;
        this.mAppPref = appPreferences;
        this.mThemeDetail = listener;
    }


    @Override
    public int getItemCount() {
        return mBaseItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mBaseItemList.get(position).getItemType() == CategoryType.ADS.getCategoryId()) {
            AdsCategoryType adType = AdsCategoryType.getFromName(mBaseItemList.get(position).getSpanY());
            if (adType != null) {
                CustomLog.v(TAG, "Theme item : In getItemViewType: ...1.. position : " + position + " , adType.getCategoryId() : " + adType.getCategoryId() + " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());
                return adType.getCategoryId();
            }
        }
        CustomLog.v(TAG, "Theme item : In getItemViewType: ...2.. position : " + position + " , adType.getCategoryId() : " + mBaseItemList.get(position).getItemType() + " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());
        return mBaseItemList.get(position).getItemType();
    }

    /**
     * Returns -1 when nothing has been bound yet.
     */
    public int getThemesLastItemPosition() {
        return mThemesLastItemPosition;
    }

    /**
     * Returns the first index whose raw item type equals viewType, or -1. Ad cards are matched by
     * their raw type, not their mapped ad view type.
     */
    public int getViewPosition(int viewType) {
        int position = -1;
        for (int i = 0; i < mBaseItemList.size(); i++) {
            if (mBaseItemList.get(i).getItemType() == viewType) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A null holder returns before the position is recorded.
        if (holder == null) {
            return;
        }
        // Remember the last bound position
        mThemesLastItemPosition = position;

        // Dispatch uses the card's raw item type; a type with no matching CategoryType leaves the
        // holder unbound.
        CategoryType categoryType = CategoryType.getFromId(mBaseItemList.get(position).getItemType());
        if (categoryType == null) {
            return;
        }
        final ThemeStoreBaseCard card = mBaseItemList.get(position);

        switch (categoryType) {
            case THEMES:
                if (holder instanceof ThemeStoreViewHolder) {
                    int relIndex = card.getRelativeIndex();
                    // Theme content is fetched from the CATEGORY_BASED_THEMES data by the card's
                    // relative index.
                    ThemeContent themePopular = (ThemeContent) mThemeStoreDataManager.getContentData(LayoutType.CATEGORY_BASED_THEMES, CategoryType.CATEGORY_BASED_THEMES, relIndex);
                    CustomLog.v(TAG, "Themes item : relativeIndex : " + relIndex);
                    // Content that is not yet loaded shows the holder's placeholder view.
                    if (themePopular == null) {
                        CustomLog.v(TAG, "Themes item is null");
                        ((ThemeStoreViewHolder) holder).showDefaultView(mContext);
                        return;
                    }
                    ThemeStoreViewHolder themePopularViewHolder = (ThemeStoreViewHolder) holder;
                    // The card's hide-download-count flag is passed through along with the
                    // content.
                    themePopularViewHolder.bindView(themePopular, card.isHideDownloadCount());
                } else {
                    CustomLog.loadMoreIssue(TAG, "Holder mismatch issue: In onBindViewHolder: Case->THEMES: holder is not ThemeStorePopularViewHolder");
                }
                break;
            case ADS:
                bindAdView((BaseAdViewHolder) holder, card, position, LayoutType.CATEGORY_BASED_THEMES);
        }
    }

    /**
     * Only THEMES gets a theme holder. Unknown CategoryType ids are treated as ad view types, and
     * other known types return null.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryType categoryType = CategoryType.getFromId(viewType);
        BaseViewHolder mViewHolder = null;
        if (categoryType != null) {
            switch (categoryType) {
                case THEMES:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popular_theme, null);
                    mViewHolder = new ThemeStoreViewHolder(view, this);
                    break;
                default:
            }
        } else {
            mViewHolder = AdsUtilities.getAdsViewHolder(parent.getContext(), viewType);
        }
        return mViewHolder;
    }

    /**
     * Marks the card's image as loaded. Positions at or past the list size are ignored, so a
     * callback after the list shrinks does nothing.
     */
    @Override
    public void onImageLoaded(int position) {
        if (mBaseItemList != null && mBaseItemList.size() > position) {
            mBaseItemList.get(position).setLoadingCompleted(true);
        }
    }

    /**
     * Clears the loaded flag on failure, behind the same bounds check.
     */
    @Override
    public void onImageLoadingFailed(int position) {
        if (mBaseItemList != null && mBaseItemList.size() > position) {
            mBaseItemList.get(position).setLoadingCompleted(false);
        }
    }

    @Override
    public void onCardClicked(int position) {

        // Without a connection only a retry toast is shown and nothing is tracked.
        if (NetworkStateManager.getInstance().isNetworkConnected()) {
            int relIndex = mBaseItemList.get(position).getRelativeIndex();
            ThemeContent item = (ThemeContent) mThemeStoreDataManager.getContentData(LayoutType.CATEGORY_BASED_THEMES, CategoryType.CATEGORY_BASED_THEMES, relIndex);
            if (item != null) {

                String packageName = item.getThemePackageName();
                // Opens the detail view with the theme's package name and content before any
                // tracking call runs.
                mThemeDetail.onPopularItemClicked(packageName, item);
                // The analytics event uses the theme title as its label, with value 0.
                AppModule.getInstance().getAnalyticsMonitor().trackEvent("Themes", "Themes",
                        "Viewed", item.getTitle(), 0L);
                final String source = "STR";
                // The real-time event carries the theme id as a string, action code "V" and source
                // "STR".
                FcmNotificationUtil.sendRealTimeEvent(mContext, String.valueOf(item.getId()), "V", source);
                // The theme engine receives a VIEWED event keyed by the theme id.
                ThemeStoreModule.getInstance().getThemeEngine().trackEvent(item.getId(), "VIEWED");
            }
        } else {
            CommonUtils.showShortToast(mContext, mContext.getString(R.string.ts_error_msg_no_connection_retry));
        }
    }
}
