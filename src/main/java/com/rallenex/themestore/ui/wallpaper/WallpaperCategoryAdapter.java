/*
 * Feeds a RecyclerView with wallpaper category cards mixed with ad cards. It works from a list of
 * ThemeStoreBaseCard entries, each carrying an item type and a relative index. The view type at
 * each position decides whether onCreateViewHolder inflates a WallpaperCategoryViewHolder or asks
 * AdsUtilities for an ad holder; onBindViewHolder then fetches the category content from the data
 * manager by the card's relative index. The adapter passes itself to each category holder as its
 * card listener, so clicks arrive in onCardClicked and image load results update the card's
 * loading flag. A click made while online hands the category content to the
 * CategoryBasedWallpapers callback.
 */
package com.rallenex.themestore.ui.wallpaper;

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
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewAdapter;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.util.List;

public class WallpaperCategoryAdapter extends ThemeStoreBaseViewAdapter
        implements ThemeStoreBaseViewHolder.ViewHolderCardListener {

    private final String TAG = WallpaperCategoryAdapter.class.getSimpleName();
    /**
     * Receives the chosen category, so the owner can load the wallpapers that belong to it.
     */
    private final CategoryBasedWallpapers mCategoryBasedWallpapers;
    /**
     * Adapter positions index straight into this list, so it must match what the adapter last
     * reported to the RecyclerView.
     */
    private final List<ThemeStoreBaseCard> mBaseItemList;
    private final ThemeStorePreferences mAppPref;

    /**
     * Implemented by the adapter's owner to react when a category is picked.
     */
    interface CategoryBasedWallpapers {
        void getCategoryBasedWallpapers(WallpaperCategoryContent wallpaperCategoryContent);
    }

    /**
     * Constructor of wallpaper category adapter.
     */
    public WallpaperCategoryAdapter(Context context, CategoryBasedWallpapers categoryBasedWallpapers, List<ThemeStoreBaseCard> baseItemList, ThemeStoreDataManager themeStoreDataManager, ThemeStorePreferences appPref) {
        super(context, themeStoreDataManager);

        mCategoryBasedWallpapers = categoryBasedWallpapers;
        mBaseItemList = baseItemList;
        mAppPref = appPref;
    }

    /**
     * This method returns item count.
     * @return mBaseItemList size
     */
    @Override
    public int getItemCount() {

        return mBaseItemList.size();
    }

    /**
     * Method to bind different card (View holder) to recycler view.
     *
     * @param position : position of item in recycler view
     * @return: corresponding type of view holder
     */
    @Override
    public int getItemViewType(int position) {
        // Ad cards keep their ad format name in spanY. When AdsCategoryType recognises that name,
        // its id becomes the view type, so each ad format gets its own holder. An ad card with an
        // unknown name falls through and uses the plain ADS item type.
        if(mBaseItemList.get(position).getItemType() == CategoryType.ADS.getCategoryId()) {

            AdsCategoryType adType = AdsCategoryType.getFromName(mBaseItemList.get(position).getSpanY());
            if (adType != null) {
                CustomLog.v(TAG, "Wallpaper item : In getItemViewType: ...1.. position : " + position +
                        " , adType.getCategoryId() : " + adType.getCategoryId() +
                        " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());

                return adType.getCategoryId();
            }
        }

        CustomLog.v(TAG, "Wallpaper item : In getItemViewType: ...2.. position : " + position +
                " , adType.getCategoryId() : " + mBaseItemList.get(position).getItemType() +
                " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());

        return mBaseItemList.get(position).getItemType();
    }

    /**
     * Method to return the position of view in mBaseItemList for the itemType passed in argument.
     *
     * @param itemType: Type of item for which position is to be found
     * @return: Index of item in mBaseItemList
     */
    public int getViewPosition(int itemType) {
        // Linear scan that returns the first index whose item type matches, or -1 when none does.
        // For item types [ADS, WALLPAPER_CATEGORIES, WALLPAPER_CATEGORIES] and
        // WALLPAPER_CATEGORIES it returns 1.
        for (int i = 0 ; i < mBaseItemList.size() ; i++) {
            if (mBaseItemList.get(i).getItemType() == itemType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Method to bind content (Object) to corresponding view holder.
     *
     * @param holder: View holder item of recycler view
     * @param position: position of item in recycler view
     */
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        // An item type with no matching CategoryType leaves the holder unbound.
        CategoryType categoryType = CategoryType.getFromId(mBaseItemList.get(position).getItemType());
        if (categoryType == null) {
            return;
        }

        ThemeStoreBaseCard themeStoreBaseCard = mBaseItemList.get(position);
        switch (categoryType) {
            case WALLPAPER_CATEGORIES:
                if (holder instanceof WallpaperCategoryViewHolder) {
                    // The card's relative index, not its adapter position, selects the content
                    // within the data manager's WALLPAPER_CATEGORIES data. onCardClicked repeats
                    // the same lookup.
                    int relativeIndex = themeStoreBaseCard.getRelativeIndex();
                    WallpaperCategoryContent wallpaperPopularContent =
                            (WallpaperCategoryContent) mThemeStoreDataManager.getContentData(LayoutType.WALLPAPER_CATEGORIES,
                                    CategoryType.WALLPAPER_CATEGORIES, relativeIndex);
                    CustomLog.v(TAG, "Wallpapers item : relativeIndex : " + relativeIndex);

                    // When no content exists at that index, the holder shows the placeholder
                    // thumbnail instead of being bound.
                    if (wallpaperPopularContent == null) {
                        CustomLog.v(TAG, "Wallpapers item is null");
                        ((WallpaperCategoryViewHolder) holder).showDefaultView(mContext);

                    } else {
                        ((WallpaperCategoryViewHolder) holder).bindView(wallpaperPopularContent);
                    }

                } else {
                    // A holder of the wrong type is only logged and left unbound.
                    CustomLog.loadMoreIssue(TAG, "Holder mismatch issue: In onBindViewHolder: Case->WALLPAPERS: holder is not WallpaperCategoryViewHolder");
                }
                break;

            case ADS:
                // Ad holders are bound by the base adapter, tagged with the WALLPAPER_CATEGORIES
                // layout type.
                bindAdView((BaseAdViewHolder)holder, themeStoreBaseCard, position, LayoutType.WALLPAPER_CATEGORIES);
                break;

            default:
                break;
        }
    }

    /**
     * Method will be invoked when wallpaper category clicked.
     *
     * @param position: position of item in recycler view
     */
    @Override
    public void onCardClicked(int position) {
        // Offline, only a short retry toast is shown. Online, the content at the card's relative
        // index is looked up again and passed on; a missing entry makes the click do nothing.
        if (NetworkStateManager.getInstance().isNetworkConnected()) {
            int relativeIndex = mBaseItemList.get(position).getRelativeIndex();
            WallpaperCategoryContent wallpaperPopularContent =
                    (WallpaperCategoryContent) mThemeStoreDataManager.getContentData(LayoutType.WALLPAPER_CATEGORIES,
                                CategoryType.WALLPAPER_CATEGORIES, relativeIndex);

            if (wallpaperPopularContent != null) {
                mCategoryBasedWallpapers.getCategoryBasedWallpapers(wallpaperPopularContent);
            }

        } else {
            String msg = mContext.getString(R.string.ts_error_msg_no_connection_retry);
            CommonUtils.showShortToast(mContext, msg);
        }
    }

    /**
     * Method to create view holder object.
     *
     * @param viewGroup: parent view group
     * @param type: type of view holder to be created
     * @return:BaseViewHolder object
     */
     @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
         BaseViewHolder viewHolder;
        CategoryType categoryType = CategoryType.getFromId(type);
        // Only the WALLPAPER_CATEGORIES type gets a category holder; every other type, including
        // the ad format ids from getItemViewType, goes to AdsUtilities. Inflating with a null
        // parent ignores the layout root's own layout params, and the holder sets its own through
        // getLayoutParams.
        if (categoryType != null && categoryType.equals(CategoryType.WALLPAPER_CATEGORIES)) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_wallpaper, null);
            viewHolder = new WallpaperCategoryViewHolder(view, this);

        }  else { // Loading Ad view holder
            viewHolder = AdsUtilities.getAdsViewHolder(viewGroup.getContext(), type);
        }

        return viewHolder;
    }

    // Implementation of the ThemeStoreBaseViewHolder.ViewHolderCardListener interface
    @Override
    public void onImageLoaded(int position) {
        // Positions at or past the end of the list are ignored. The flag is stored on the card
        // rather than the holder, so it outlasts holder recycling and can be read back in
        // getItemViewType's logging.
        if (position < mBaseItemList.size()) {
            mBaseItemList.get(position).setLoadingCompleted(true);
        }
    }

    // Implementation of the ThemeStoreBaseViewHolder.ViewHolderCardListener interface
    @Override
    public void onImageLoadingFailed(int position) {
        // A failed load sets the same flag back to false, with the same bounds check.
        if (position < mBaseItemList.size()) {
            mBaseItemList.get(position).setLoadingCompleted(false);
        }
    }
}
