/*
 * Feeds a recycler list built from one shared list of cards, mixing a banner slot, wallpaper cards
 * and ad cards. Each card carries an item type and a relative index: getItemViewType turns ad
 * cards into a specific ad view type, onCreateViewHolder builds a banner, wallpaper or ad holder
 * from that type, and onBindViewHolder looks up wallpaper content in the data manager by relative
 * index. Taps come back from WallpaperViewHolder through onCardClicked, which hands the wallpaper
 * to the navigation listener and reports view events. Image load callbacks from the holders record
 * each card's loading state in the same list.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.rallenex.common.AppModule;
import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.fcm.FcmNotificationUtil;
import com.rallenex.common.ui.BaseViewHolder;
import com.rallenex.common.ui.ads.BaseAdViewHolder;
import com.rallenex.common.utilities.AdLoadingListener;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.common.utilities.NetworkUtils;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.ui.banner.BannerViewHolder;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewAdapter;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.ui.wallpaper.listener.WallpaperBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.util.List;

public class WallpaperPopularAdapter extends ThemeStoreBaseViewAdapter implements
        ThemeStoreBaseViewHolder.ViewHolderCardListener {
    /**
     * Kept as passed in, so the count, view types and bindings all follow whatever the caller puts
     * in this list.
     */
    private final List<ThemeStoreBaseCard> mBaseItemList;
    private final String TAG = WallpaperPopularAdapter.class.getSimpleName();
    private WallpaperBottomNavItemClickListener mNavItemClickListener;
    private AdLoadingListener mBannerLoadingListener;
    /**
     * The banner slot binds this view once the banner listener reports it loaded; setBannerAdView
     * can swap it later.
     */
    private PublisherAdView mBannerAdView;

    public WallpaperPopularAdapter(Context context, List<ThemeStoreBaseCard> baseItemList,
                                   ThemeStoreDataManager dataManager,
                                   WallpaperBottomNavItemClickListener navItemClickListener, AdLoadingListener bannerLoadingListener, PublisherAdView bannerAdView) {
        super(context, dataManager);
        this.mBaseItemList = baseItemList;
        this.mNavItemClickListener = navItemClickListener;
        mBannerLoadingListener = bannerLoadingListener;
        this.mBannerAdView = bannerAdView;
    }

    public PublisherAdView getBannerAdView() {
        return mBannerAdView;
    }

    @Override
    public int getItemCount() {
        return mBaseItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For an ad card the span-Y value is looked up as an ad type name. If no ad type matches,
        // the plain ADS item type is returned, and onCreateViewHolder then builds a holder from
        // that id.
        if(mBaseItemList.get(position).getItemType() == CategoryType.ADS.getCategoryId()) {
            AdsCategoryType adType = AdsCategoryType.getFromName(mBaseItemList.get(position).getSpanY());
            if (adType != null) {
                CustomLog.v(TAG, "Wallpaper item : In getItemViewType: ...1.. position : " + position + " , adType.getCategoryId() : " + adType.getCategoryId() + " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());
                return adType.getCategoryId();
            }
        }
        CustomLog.v(TAG, "Wallpaper item : In getItemViewType: ...2.. position : " + position + " , adType.getCategoryId() : " + mBaseItemList.get(position).getItemType() + " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());
        return mBaseItemList.get(position).getItemType();
    }

    /**
     * Matches the raw item type, not the ad-specific view type from getItemViewType, so it finds
     * the first card of a category; it returns -1 when no card has that type.
     */
    public int getViewPosition(int viewType) {
        for(int index = 0; index < mBaseItemList.size() ; index++) {
            if(mBaseItemList.get(index).getItemType() == viewType)
                return index;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder,
                                 final int position) {
        if (holder != null) {
            // The switch uses the card's own item type, so every ad card reaches the ADS case
            // whatever ad view type its holder was built for.
            final CategoryType type = CategoryType.
                    getFromId(mBaseItemList.get(position).getItemType());
            if(type != null) {
                final ThemeStoreBaseCard themeStoreBaseCard = mBaseItemList.get(position);
                switch (type) {
                    case BANNER:
                        if (holder instanceof BannerViewHolder) {
                            // Until the banner is loaded the holder stays unbound and a load is
                            // started only when the network is up, a view exists and no load is
                            // running. A later bind of this position, after the listener reports
                            // the ad loaded, attaches the view.
                            if (!mBannerLoadingListener.isAdLoaded())   {
                                if (NetworkUtils.isNetworkAvailable(mContext) && mBannerAdView!=null && !mBannerAdView.isLoading()) {
                                    AdsUtilities.loadAd(mBannerAdView, null);
                                }
                            } else if (holder != null){
                                ((BannerViewHolder) holder).bindView(mBannerAdView);
                            }
                        }
                        break;
                    case WALLPAPERS:
                        if (holder instanceof WallpaperViewHolder) {
                            // Wallpaper content is addressed by this relative index, not by
                            // adapter position, because banner and ad cards also take positions in
                            // the list.
                            final int relativeIndex = themeStoreBaseCard.getRelativeIndex();
                            final WallpaperContent wallpaper = (WallpaperContent) mThemeStoreDataManager.getContentData(
                                    LayoutType.WALLPAPERS, type, relativeIndex);
                            CustomLog.v(TAG, "Wallpapers item : relativeIndex : " + relativeIndex);
                            // Content the data manager cannot supply yet gets the placeholder
                            // image instead of a bind.
                            if (wallpaper == null) {
                                ((WallpaperViewHolder) holder).showDefaultView(mContext);
                            } else {
                                ((WallpaperViewHolder) holder).bindView(wallpaper, themeStoreBaseCard.isHideDownloadCount());
                            }
                        } else {
                            CustomLog.loadMoreIssue(TAG, "Holder mismatch issue: In onBindViewHolder: Case->WALLPAPERS: holder is not WallpaperPopularViewHolder");
                        }
                        break;
                    case ADS:
                        // All ad cards go through the shared base-adapter binding, told that they
                        // sit in the wallpaper layout.
                        bindAdView((BaseAdViewHolder) holder,
                                themeStoreBaseCard, position, LayoutType.WALLPAPERS);
                        break;
                }
            }
        }
    }

    @Override
    public void onCardClicked(int position) {
        // Offline, a tap only shows the retry toast and nothing is opened or reported.
        if(NetworkStateManager.getInstance().isNetworkConnected()){
            // FCM Code:  Report view event for associate Wallpaper/Image ID
            int relativeIndex = mBaseItemList.get(position).getRelativeIndex();
            final WallpaperContent wallpaper = (WallpaperContent) mThemeStoreDataManager.getContentData(
                    LayoutType.WALLPAPERS, CategoryType.WALLPAPERS, relativeIndex);
            if(wallpaper != null) {
                // Opening happens only when content exists for the card's relative index; the
                // analytics, notification and engine events then all report the same wallpaper id
                // as viewed.
                mNavItemClickListener.onPopularItemClicked(wallpaper, relativeIndex);
                AppModule.getInstance().getAnalyticsMonitor().trackEvent("Wallpapers","Wallpapers","Viewed",String.valueOf(wallpaper.getId()),0);
                FcmNotificationUtil.sendRealTimeEvent(mContext, ""+wallpaper.getId(), "V", "STR");
                ThemeStoreModule.getInstance().getWallPaperEngine().trackWallpaperEvent(wallpaper.getId(), "VIEWED");
            }
        } else {
            CommonUtils.showShortToast(mContext,mContext.getString(R.string.ts_error_msg_no_connection_retry));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup,		//Setting up different types for different views
                                             int viewType) {
        // Any view type that is neither banner nor wallpaper, including the ad type ids returned
        // by getItemViewType, is handed to the ad utilities to build a matching holder.
        final CategoryType type = CategoryType.getFromId(viewType);
        if (CategoryType.BANNER.equals(type)) {
            final View bannerRootView =
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                            banner_ad_item, null);
            return new BannerViewHolder(bannerRootView);
        } else if (CategoryType.WALLPAPERS.equals(type)) {
            final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                    item_popular_wallpaper, null);
            return new WallpaperViewHolder(rootView, this);
        } else{
            return AdsUtilities.getAdsViewHolder(viewGroup.getContext(), viewType);
        }
    }

    @Override
    public void onImageLoaded(int indexPosition) {
        // Indices at or past the end of the list are ignored; the flag set here is what
        // getItemViewType logs as loadingCompleted.
        if(indexPosition < mBaseItemList.size())
            mBaseItemList.get(indexPosition).setLoadingCompleted(true);
    }

    @Override
    public void onImageLoadingFailed(int indexPosition) {
        if(indexPosition < mBaseItemList.size())
            mBaseItemList.get(indexPosition).setLoadingCompleted(false);
    }

    /**
     * Only affects binds after this call; a banner already bound keeps its old view until rebound.
     */
    public void setBannerAdView(PublisherAdView startAppBanner) {
        mBannerAdView = startAppBanner;
    }
}
