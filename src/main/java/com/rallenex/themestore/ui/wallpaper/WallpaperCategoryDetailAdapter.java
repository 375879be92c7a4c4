/*
 * Feeds a RecyclerView with the wallpapers of one category mixed with ad cards. It works from a
 * list of ThemeStoreBaseCard entries, each holding an item type and a relative index.
 * getItemViewType and onCreateViewHolder choose between a WallpaperViewHolder and an ad holder
 * from AdsUtilities, and onBindViewHolder loads WallpaperContent from the data manager's
 * CATEGORY_BASED_WALLPAPERS data by the card's relative index. The adapter registers itself as
 * each wallpaper holder's card listener, so a click returns to onCardClicked. That method hands
 * the wallpaper to the bottom navigation listener and records view events with analytics, a
 * real-time FCM event and the wallpaper engine. Image load results set the card's loading flag.
 */
package com.rallenex.themestore.ui.wallpaper;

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
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewAdapter;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.ui.wallpaper.listener.WallpaperBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.util.List;

public class WallpaperCategoryDetailAdapter extends ThemeStoreBaseViewAdapter
        implements ThemeStoreBaseViewHolder.ViewHolderCardListener {

    private final String TAG = WallpaperCategoryDetailAdapter.class.getSimpleName();
    /**
     * Adapter positions index straight into this list of cards, so it must match what the adapter
     * last reported.
     */
    private final List<ThemeStoreBaseCard> mBaseItemList;
    /**
     * Receives the clicked wallpaper together with its adapter position.
     */
    private WallpaperBottomNavItemClickListener mNavItemClickLlistener;

    /**
     * Constructor of wallpaper category detail adapter.
     */
    public WallpaperCategoryDetailAdapter(Context context,
                                          List<ThemeStoreBaseCard> baseItemList,
                                          ThemeStoreDataManager themeStoreDataManager,
                                          WallpaperBottomNavItemClickListener onNavItemClickLlistener ) {
        super(context, themeStoreDataManager);

        mBaseItemList = baseItemList;
        mNavItemClickLlistener = onNavItemClickLlistener;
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
        // Ad cards carry their ad format name in spanY, and a recognised name turns into that
        // format's view type id. Unrecognised ad cards and all other cards use their plain item
        // type.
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
        // For item types [WALLPAPERS, ADS, WALLPAPERS] and ADS it returns 1.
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
            case WALLPAPERS:
                if (holder instanceof WallpaperViewHolder) {
                    // The card's relative index, not the adapter position, selects the wallpaper
                    // inside the CATEGORY_BASED_WALLPAPERS data. onCardClicked repeats the same
                    // lookup.
                    int relativeIndex = themeStoreBaseCard.getRelativeIndex();
                    WallpaperContent wallpaperPopularContent =
                            (WallpaperContent) mThemeStoreDataManager.getContentData(LayoutType.CATEGORY_BASED_WALLPAPERS,
                                    CategoryType.CATEGORY_BASED_WALLPAPERS, relativeIndex);
                    CustomLog.v(TAG, "Wallpapers item : relativeIndex : " + relativeIndex);

                    // Missing content shows the placeholder thumbnail. Otherwise the card's hide
                    // flag is forwarded, so bindView can hide the download count for this card.
                    if (wallpaperPopularContent == null) {
                        CustomLog.v(TAG, "Wallpapers item is null");
                        ((WallpaperViewHolder) holder).showDefaultView(mContext);

                    } else {
                        ((WallpaperViewHolder) holder).bindView(wallpaperPopularContent, themeStoreBaseCard.isHideDownloadCount());
                    }

                } else {
                    // A holder of the wrong type is only logged and left unbound.
                    CustomLog.loadMoreIssue(TAG, "Holder mismatch issue: In onBindViewHolder: Case->WalLPAPERS: holder is not WallpaperPopularViewHolder");
                }
                break;

            case ADS:
                // Ad holders are bound by the base adapter, tagged with the
                // CATEGORY_BASED_WALLPAPERS layout type.
                bindAdView((BaseAdViewHolder)holder, themeStoreBaseCard, position, LayoutType.CATEGORY_BASED_WALLPAPERS);
                break;

            default:
                break;
        }
    }

    /**
     * Method will be invoked when wallpaper item clicked.
     *
     * @param position: position of item in recycler view
     */
    @Override
    public void onCardClicked(int position) {
        // Offline, only a short retry toast is shown. Online, the wallpaper is fetched by the
        // card's relative index; if none is found, no navigation happens and no events are sent.
        if (NetworkStateManager.getInstance().isNetworkConnected()) {
            int relativeIndex = mBaseItemList.get(position).getRelativeIndex();
            WallpaperContent wallpaperPopularContent =
                    (WallpaperContent) mThemeStoreDataManager.getContentData(LayoutType.CATEGORY_BASED_WALLPAPERS,
                            CategoryType.CATEGORY_BASED_WALLPAPERS, relativeIndex);

            if (wallpaperPopularContent != null) {
                // Navigation runs before the three tracking calls, so an exception thrown by any
                // of them comes after the listener has already acted. Each event is keyed by the
                // wallpaper id, turned into a string for the analytics label and the real-time
                // event.
                mNavItemClickLlistener.onPopularItemClicked(wallpaperPopularContent, position);

                // Track wallpaper viewed event
                AppModule.getInstance().getAnalyticsMonitor().trackEvent("Wallpapers",
                        "Wallpapers", "Viewed",
                        String.valueOf(wallpaperPopularContent.getId()), 0L);
                // Send real time event when wallpaper item is clicked
                FcmNotificationUtil.sendRealTimeEvent(mContext, ""+wallpaperPopularContent.getId(),
                        "V",
                        "STR");

                ThemeStoreModule.getInstance().getWallPaperEngine().trackWallpaperEvent(wallpaperPopularContent.getId(),
                        "VIEWED");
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
        // Only the WALLPAPERS type gets a WallpaperViewHolder; every other type, including the ad
        // format ids, goes to AdsUtilities. The layout is inflated with a null parent, so the
        // root's own layout params from the XML are not applied.
        if (categoryType != null && categoryType.equals(CategoryType.WALLPAPERS)) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_popular_wallpaper, null);
            viewHolder = new WallpaperViewHolder(view, this);

        }  else { // Loading Ad view holder
            viewHolder = AdsUtilities.getAdsViewHolder(viewGroup.getContext(), type);
        }

        return viewHolder;
    }

    // Implementation of the ThemeStoreBaseViewHolder.ViewHolderCardListener interface
    @Override
    public void onImageLoaded(int position) {
        // A null list, or a position at or past its end, is ignored. The flag lives on the card,
        // so it outlasts holder recycling.
        if (mBaseItemList == null || mBaseItemList.size() <= position) {
            return;
        }

        mBaseItemList.get(position).setLoadingCompleted(true);
    }

    // Implementation of the ThemeStoreBaseViewHolder.ViewHolderCardListener interface
    @Override
    public void onImageLoadingFailed(int position) {
        // A failed load sets the card's flag back to false, under the same guards.
        if (mBaseItemList == null || mBaseItemList.size() <= position) {
            return;
        }

        mBaseItemList.get(position).setLoadingCompleted(false);
    }
}
