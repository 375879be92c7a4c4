/*
 * Feeds a RecyclerView with a mixed list of store cards: a banner ad, popular theme cards and
 * other ad cards. Each ThemeStoreBaseCard's item type picks its view type, and for ad cards the
 * span-Y value is looked up as an ad category name to pick a finer view type. Theme cards carry a
 * relative index into the data manager's theme content, which is fetched both on bind and on
 * click. The banner holder and the PublisherAdView are kept in fields, so the banner binds the ad
 * view once it has loaded or starts a load if it has not.
 */
package com.rallenex.themestore.ui.themes;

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
import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.ui.banner.BannerViewHolder;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewAdapter;
import com.rallenex.themestore.ui.base.ThemeStoreBaseViewHolder;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.steroid.launcher.R;

import java.util.List;

public class ThemeStorePopularAdapter extends ThemeStoreBaseViewAdapter implements ThemeStoreBaseViewHolder.ViewHolderCardListener {

    private final String TAG = ThemeStorePopularAdapter.class.getSimpleName();
    /**
     * Kept as given, not copied, so the item count and positions follow the caller's list.
     */
    private final List<ThemeStoreBaseCard> mBaseItemList;
    private ThemesBottomNavItemClickListener mThemesNavItemListener;
    private AdLoadingListener mBannerLoadingListener;
    /**
     * Set when the banner holder is created; the loaded ad view is bound only once this is
     * non-null.
     */
    private BannerViewHolder mBannerViewHolder;

    private PublisherAdView mBannerAdView;

    public PublisherAdView getBannerAdView() {
        return mBannerAdView;
    }

    public ThemeStorePopularAdapter(final Context context, final List<ThemeStoreBaseCard> allCardsList,
                                    final ThemeStoreDataManager itemsManager, final ThemeStorePreferences themeStorePreferences,
                                    final ThemesBottomNavItemClickListener themesNavBottomListener,
                                    final AdLoadingListener bannerLoadingListener,
                                    final PublisherAdView bannerView) {
        super(context, itemsManager);
        mBaseItemList = allCardsList;
        mThemesNavItemListener = themesNavBottomListener;
        mBannerLoadingListener = bannerLoadingListener;
        mBannerAdView = bannerView;
    }

    @Override
    public int getItemCount() {
        return mBaseItemList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // An ADS card whose span-Y names a known ad category returns that category's id. Any other
        // ADS card, and every other card, falls back to its item type.
        if (mBaseItemList.get(position).getItemType() == CategoryType.ADS.getCategoryId()) {
            final AdsCategoryType adType = AdsCategoryType.getFromName(mBaseItemList.get(position).getSpanY());
            if (adType != null) {
                CustomLog.v(TAG, "Theme item : In getItemViewType: " + "...1.. position : " + position + " , adType.getCategoryId() : " + adType.getCategoryId()
                        + " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());
                return adType.getCategoryId();
            }
        }
        CustomLog.v(TAG, "Theme item : In getItemViewType: " + "...2.. position : " + position + " , adType.getCategoryId() : " + mBaseItemList.get(position).getItemType()
                + " , loadingCompleted : " + mBaseItemList.get(position).isLoadingCompleted());

        return mBaseItemList.get(position).getItemType();
    }

    /**
     * Linear search that returns the index of the first card with the given item type, or -1 if
     * there is none.
     */
    public int getViewPosition(final int itemType) {
        for (int i = 0; i < mBaseItemList.size(); i++) {
            if (mBaseItemList.get(i).getItemType() == itemType) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        if (holder != null) {
            // Dispatch uses the card's item type, not the view type, so ADS cards of any ad view
            // type land in the ADS case.
            final CategoryType cType = CategoryType.getFromId(mBaseItemList.get(position).getItemType());
            if (cType != null) {
                final ThemeStoreBaseCard currentBaseCard = mBaseItemList.get(position);
                switch (cType) {
                    case BANNER: {
                        if (holder instanceof BannerViewHolder) {
                            // A loaded banner ad is bound into the holder. Otherwise a load starts
                            // only when there is a network, an ad view exists and no load is
                            // already running, so repeated binds don't start duplicate loads.
                            if (mBannerLoadingListener.isAdLoaded()) {
                                if (mBannerViewHolder != null) {
                                    holder.bindView(mBannerAdView);
                                }
                            } else {
                                if (NetworkUtils.isNetworkAvailable(mContext) && mBannerAdView != null && !mBannerAdView.isLoading()) {
                                    AdsUtilities.loadAd(mBannerAdView, null);
                                }
                            }
                        }
                    }
                    break;
                    case THEMES: {
                        // A holder of the wrong class is logged and left unbound.
                        if (!(holder instanceof ThemeStoreViewHolder)) {
                            CustomLog.loadMoreIssue(TAG, "Holder mismatch issue: In onBindViewHolder: Case->THEMES: " + "holder is not ThemeStorePopularViewHolder");
                            break;
                        }
                        final int relativeIndex = currentBaseCard.getRelativeIndex();
                        final ThemeContent themeItem = (ThemeContent) mThemeStoreDataManager.getContentData(LayoutType.THEMES, CategoryType.THEMES, relativeIndex);
                        CustomLog.v(TAG, "Themes item : relativeIndex : " + relativeIndex);
                        // When the data manager returns null for the index, the holder shows its
                        // placeholder thumbnail.
                        if (themeItem == null) {
                            CustomLog.v(TAG, "Themes item is null");
                            ((ThemeStoreViewHolder) holder).showDefaultView(mContext);
                        } else {
                            ((ThemeStoreBaseViewHolder) holder).bindView(themeItem, currentBaseCard.isHideDownloadCount());
                        }
                    }
                    break;
                    case ADS: {
                        // Ad cards are passed to the base adapter's bindAdView with the THEMES
                        // layout.
                        bindAdView((BaseAdViewHolder) holder, currentBaseCard, position, LayoutType.THEMES);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCardClicked(int position) {
        // Offline, a click only shows a retry toast. Online, the card's relative index fetches the
        // content. If content is found, the listener opens it, and the view is reported to
        // analytics, as a real-time event with the id and the codes "V" and "STR", and to the
        // theme engine as VIEWED.
        if (NetworkStateManager.getInstance().isNetworkConnected()) {
            final int relativeIndex = mBaseItemList.get(position).getRelativeIndex();
            final ThemeContent themeContent = (ThemeContent) mThemeStoreDataManager.getContentData(LayoutType.THEMES, CategoryType.THEMES, relativeIndex);
            if (themeContent != null) {
                mThemesNavItemListener.onPopularItemClicked(themeContent.getThemePackageName(), themeContent);
                AppModule.getInstance().getAnalyticsMonitor().trackEvent("Themes", "Themes", "Viewed", themeContent.getTitle(), 0L);
                FcmNotificationUtil.sendRealTimeEvent(mContext, themeContent.getId() + "", "V", "STR");
                ThemeStoreModule.getInstance().getThemeEngine().trackEvent(themeContent.getId(), "VIEWED");
            }
        } else {
            CommonUtils.showShortToast(mContext, mContext.getString(R.string.ts_error_msg_no_connection_retry));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        BaseViewHolder baseViewHolder = null;
        // View types that are not CategoryType ids are ad view types, and their holder comes from
        // AdsUtilities. A known CategoryType other than BANNER or THEMES returns null.
        final CategoryType cType = CategoryType.getFromId(viewType);
        if (cType != null) {
            switch (cType) {
                case BANNER: {
                    // Inflated with a null parent, so the root layout params from the item XML are
                    // not applied here; the theme holder sets its card's params itself.
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_item, null);
                    baseViewHolder = new BannerViewHolder(view);
                    mBannerViewHolder = (BannerViewHolder) baseViewHolder;
                }
                break;
                case THEMES: {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popular_theme, null);
                    baseViewHolder = new ThemeStoreViewHolder(view, this);
                }
                break;
            }
        } else {
            baseViewHolder = AdsUtilities.getAdsViewHolder(parent.getContext(), viewType);
        }
        return baseViewHolder;
    }

    @Override
    public void onImageLoaded(final int position) {
        // Positions past the end are ignored. The flag records whether the card's image finished
        // loading.
        if (position < mBaseItemList.size()) {
            mBaseItemList.get(position).setLoadingCompleted(true);
        }
    }

    @Override
    public void onImageLoadingFailed(final int position) {
        if (position < mBaseItemList.size()) {
            mBaseItemList.get(position).setLoadingCompleted(false);
        }
    }

    /**
     * Replaces the ad view that banner binding loads and binds.
     */
    public void setBannerAdView(final PublisherAdView bannerAdView) {
        this.mBannerAdView = bannerAdView;
    }
}
