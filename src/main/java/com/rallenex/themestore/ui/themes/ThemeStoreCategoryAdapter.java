/*
 * Backs a list of theme categories mixed with ad cards. Each card in mBaseItemList holds only a
 * type and a relative index. getItemViewType maps ad cards to an ad-specific view type, and
 * onCreateViewHolder builds either a category holder or an ad holder from AdsUtilities.
 * onBindViewHolder fetches the real ThemeCategoryContent from the data manager by relative index.
 * Card taps come back through ViewHolderCardListener and, when online, go to the
 * CategoryBasedThemes callback.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.ui.BaseViewHolder;
import com.rallenex.common.ui.ads.BaseAdViewHolder;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.theme.ThemeCategoryContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewAdapter;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.util.List;

public class ThemeStoreCategoryAdapter extends ThemeStoreBaseViewAdapter implements ThemeStoreBaseViewHolder.ViewHolderCardListener {

    private final List<ThemeStoreBaseCard> mBaseItemList;
    /**
     * Receives the content of a tapped category card; supplied by whoever creates this adapter.
     */
    interface CategoryBasedThemes {
        void getCategoryBasedThemes(ThemeCategoryContent item);
    }

    private final String TAG = ThemeStoreCategoryAdapter.class.getSimpleName();
    private final ThemeStorePreferences mAppPref;
    private final CategoryBasedThemes mCategoryBasedThemes;

    public ThemeStoreCategoryAdapter(Context ctx, CategoryBasedThemes categoryBasedThemes, List<ThemeStoreBaseCard> baseCardList, ThemeStoreDataManager dataManager, ThemeStorePreferences appPreferences) {
        super(ctx,dataManager);
        mCategoryBasedThemes = categoryBasedThemes;
        // The list is kept by reference, so the owner's later changes to it show up in
        // getItemCount and binding.
        mBaseItemList = baseCardList;
        mAppPref = appPreferences;
    }


    @Override
    public int getItemCount() {
        return mBaseItemList.size();
    }

    /**
     * An ad card whose getSpanY name resolves to an AdsCategoryType reports that type's id, giving
     * each ad format its own holder. Any other card, including an ad with an unknown name, reports
     * its raw item type.
     */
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
     * A linear scan that returns the index of the first card whose raw item type equals viewType,
     * or -1 when none does. It compares item types, not the mapped ad view types.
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
        if (holder == null) {
            return;
        }
        // The switch uses the card's raw item type, not the view type, so an ad card reaches the
        // ADS case even though its holder came from the ad mapping.
        CategoryType categoryType = CategoryType.getFromId(mBaseItemList.get(position).getItemType());
        if (categoryType == null) {
            return;
        }
        final ThemeStoreBaseCard card = mBaseItemList.get(position);

        switch (categoryType) {
            case THEMES_CATEGORIES:
                if (holder instanceof ThemeStoreCategoryViewHolder) {
                    int relIndex = card.getRelativeIndex();
                    // Cards carry no content of their own; the relative index looks the category
                    // up in the data manager's THEME_CATEGORIES data.
                    ThemeCategoryContent themeCategoryContent = (ThemeCategoryContent) mThemeStoreDataManager.getContentData(LayoutType.THEME_CATEGORIES, CategoryType.THEMES_CATEGORIES, relIndex);
                    CustomLog.v(TAG, "Themes item : relativeIndex : " + relIndex);
                    // Content that is not yet available shows the holder's placeholder view
                    // instead of being bound.
                    if (themeCategoryContent == null) {
                        CustomLog.v(TAG, "Themes item is null");
                        ((ThemeStoreCategoryViewHolder) holder).showDefaultView(mContext);
                        return;
                    }
                    holder.bindView(themeCategoryContent);
                } else {
                    CustomLog.loadMoreIssue(TAG, "Holder mismatch issue: In onBindViewHolder: Case->THEMES: holder is not ThemeStoreCategoryViewHolder");
                }
                break;
            case ADS:
                // Ad cards are bound by the base adapter's bindAdView under the THEME_CATEGORIES
                // layout.
                bindAdView((BaseAdViewHolder) holder, card, position, LayoutType.THEME_CATEGORIES);
        }
    }

    /**
     * A view type that is not a CategoryType id is treated as an ad type. A known CategoryType
     * other than THEMES_CATEGORIES returns null.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryType categoryType = CategoryType.getFromId(viewType);
        BaseViewHolder mViewHolder = null;
        if (categoryType != null) {
            switch (categoryType) {
                case THEMES_CATEGORIES:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_theme, null);
                    mViewHolder = new ThemeStoreCategoryViewHolder(view, this);
                    break;
                default:
            }
        } else {
            mViewHolder = AdsUtilities.getAdsViewHolder(parent.getContext(), viewType);
        }
        return mViewHolder;
    }

    /**
     * Image load outcomes are ignored here, so the cards' loading flags are left unchanged.
     */
    @Override
    public void onImageLoaded(int position) {
    }

    @Override
    public void onImageLoadingFailed(int position) {
    }

    /**
     * Offline taps only show a retry toast. Online, the category is looked up again by relative
     * index and passed on only if it is present.
     */
    @Override
    public void onCardClicked(int position) {

        if (NetworkStateManager.getInstance().isNetworkConnected()) {
            int relIndex = mBaseItemList.get(position).getRelativeIndex();
            ThemeCategoryContent item = (ThemeCategoryContent) mThemeStoreDataManager.getContentData(LayoutType.THEME_CATEGORIES, CategoryType.THEMES_CATEGORIES, relIndex);
            if (item != null) {

                mCategoryBasedThemes.getCategoryBasedThemes(item);
            }
        } else {
            CommonUtils.showShortToast(mContext, mContext.getString(R.string.ts_error_msg_no_connection_retry));
        }
    }
}
