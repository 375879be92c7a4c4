/*
 * Builds and pages a three-column wallpaper grid from a server layout that has a one-time card
 * list and a repeated card list, expanding the repeated part as more wallpaper content arrives.
 * onLayoutDataReceived fills mSampleItemList and mCategoryRelativeIndexMap, which maps each item
 * type to its absolute positions in the list. onContentDataReceived then calls repeatLayout to
 * append more cycles of the repeated list, resuming from the saved cursor mRepeativeIndex. The
 * scroll listener asks for the next range when the last card becomes visible. Lifecycle callbacks
 * register the data and network listeners, drive refresh and reload, and handle the banner ad and
 * the no-internet view.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.InternetConnectionForBSM;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.common.utilities.AdLoadingListener;
import com.rallenex.common.utilities.AdsCategoryType;
import com.rallenex.common.utilities.AdsUtilities;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;
import com.rallenex.themestore.model.wallpaper.WallpaperDetailsContent;
import com.rallenex.themestore.ui.CustomRecyclerView;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.ui.wallpaper.listener.WallpaperBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.rallenex.themestore.utilities.ViewUtils;
import com.rallenex.themestore.utilities.WallpaperCategoryTags;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own data, refresh, network and item-click listener. Data and refresh
 * listeners are added in onCreateView and removed in onDestroyView. The network listener is added
 * in onStart and removed in onDestroy.
 */
public class WallpaperPopularFragment extends ThemeStoreBaseFragment implements NetworkStateManager.ConnectionChangedListener, ThemeStoreDataManager.DataListener, ThemeStoreDataManager.OnContentRefreshedListener, WallpaperBottomNavItemClickListener {
    /**
     * Static, so the version name is read from the package manager at most once while it stays
     * non-null, and is then shared by every instance.
     */
    private static String sAppVersion;
    private String TAG = WallpaperPopularFragment.class.getSimpleName();
    private CustomRecyclerView mRecyclerView;
    private View mView;
    private GridLayoutManager mLayoutManager;
    /**
     * Updated on every scroll; paging compares it with the last index of mSampleItemList.
     */
    private int mLastVisibleItemPosition;
    /**
     * Guards the load-more overlay so each show or hide changes visibility only once per
     * transition.
     */
    private boolean mLoadMoreVisible;
    public RelativeLayout mLoadMoreLayout;
    private RelativeLayout mProgressBarLayout;
    /**
     * Set when the server reports no more wallpapers, by onResultEnd or a 404 in onError; while
     * true, scrolling to the end requests nothing. Cleared on view creation and on refresh.
     */
    private boolean mResultEnd;

    private ThemeStoreDataManager mThemeStoreDataManager;
    private WallpaperPopularAdapter mWallpaperPopularAdapter;
    /**
     * Backing list shared with the adapter, which receives this same reference, so adding or
     * clearing cards here changes what the grid shows after a notify.
     */
    private List<ThemeStoreBaseCard> mSampleItemList;
    /**
     * Item type to the list of absolute positions of that type in mSampleItemList; a card's
     * relative index is its slot in its type's list.
     */
    private HashMap<Integer, ArrayList<Integer>> mCategoryRelativeIndexMap;
    /**
     * The one-time cards of the current layout; they are added once at the top of the list.
     */
    private List<ThemeStoreBaseCard> mUnrepeatedPopularLayout;
    /**
     * The card cycle appended after the one-time cards and repeated by repeatLayout to make room
     * for more wallpapers.
     */
    private List<ThemeStoreBaseCard> mRepeatedPopularLayout;
    /**
     * Cursor into mRepeatedPopularLayout that survives between repeatLayout calls, so each
     * expansion continues the cycle where the last one stopped. It is reset only by
     * resetDataInLayout and onDestroy.
     */
    private int mRepeativeIndex = 0;
    private boolean mHideDownloadCount;
    /**
     * Id of the layout last built; a different id makes onLayoutDataReceived discard the current
     * cards.
     */
    private String mLayoutId;
    private int mWallpaperCount = 0;

    /**
     * Set by onContentRefreshed and read in onResume; a value of 1 makes onResume rebuild the
     * layout and reload content once, then resets it to 0.
     */
    private int mRefreshType;
    private PublisherAdView mAdView;

    private RelativeLayout mNoInternetLayout;

    /**
     * Banner state lives in the activity flag mPopularWallpaperBannerLoaded, so it is shared with
     * anything else that reads the flag.
     */
    private AdLoadingListener mAdLoadingListener = new AdLoadingListener() {
        @Override
        public void onAdLoaded() {
            // Refreshes the grid only on the first change from not loaded to loaded, so repeated
            // load events do not redraw the list.
            if (((ThemeStoreActivity) getActivity()).mPopularWallpaperBannerLoaded != true) {
                ((ThemeStoreActivity) getActivity()).mPopularWallpaperBannerLoaded = true;
                if (mWallpaperPopularAdapter != null)
                    mWallpaperPopularAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onAdFailedToLoad() {
            ThemeStoreActivity context = (ThemeStoreActivity) getActivity();
            // Only a change from loaded to failed resets the flag and redraws, so the adapter can
            // drop the banner slot.
            if (context != null && context.mPopularWallpaperBannerLoaded == true) {
                context.mPopularWallpaperBannerLoaded = false;
                if (mWallpaperPopularAdapter != null)
                    mWallpaperPopularAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean isAdLoaded() {
            // Unlike the failure path, this casts getActivity() without a null check and expects
            // to be called while the fragment is attached.
            return ((ThemeStoreActivity) getActivity()).mPopularWallpaperBannerLoaded;
        }
    };

    @Override
    protected void setDataListener() {

    }

    @Override
    protected void removeDataListener() {

    }

    @Override
    public void onAdsReceived(int categoryId, int contentCount, String caller) {
        // no need to implement overrided method in this class
    }

    @Override
    public void onAdsError(int categoryId, int failureStatus, int errorType) {
        // no need to implement overrided method in this class
    }

    @Override
    public void onError(int errorType, int categoryId, int errorCode) {
        CustomLog.v(TAG, "onError: errorType : " + errorType + "categoryId : " + categoryId + " errorCode : " + errorCode);
        // Errors for wallpaper content and errors for the wallpaper layout are handled separately.
        // For content, an empty store means the first load failed, so the user gets a toast and
        // the spinner is hidden. With content already shown, only the paging overlay is hidden.
        // The layout branch reacts only when errorType is 1 and errorCode is 600 or above.
        if (CategoryType.WALLPAPERS.getCategoryId() == categoryId) {
            if (mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPERS) == 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    CommonUtils.showLongToast(activity, activity.getResources().getString(R.string.ts_unable_to_reach_server));
                }
                if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                    showProgressBar(false);
                }
            } else {
                removeLoadMoreOverLay();
                // A 404 while paging is treated as the end of results, so the scroll listener
                // stops asking for more.
                if (errorCode == 404) {  // Wallpaper API error
                    mResultEnd = true;
                }
            }
        } else if (errorType == 1 && categoryId == LayoutType.WALLPAPERS.getCategoryId() && errorCode >= 600) {
            Activity activity = getActivity();
            if (activity != null) {
                CommonUtils.showLongToast(activity, activity.getResources().getString(R.string.ts_unable_to_reach_server));
            }
            if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                showProgressBar(false);
            }
        }


    }

    /**
     * Called when the layout arrives and also by resetDataInLayout. It rebuilds the card list from
     * the layout, builds the type-to-position map and then asks for the content already available.
     * If the list is already at least as long as the available content, it returns before
     * rebuilding.
     */
    @Override
    public void onLayoutDataReceived(LayoutItem layoutItem, int categoryId) {
        CustomLog.v(TAG, "layout data received");
        if (LayoutType.WALLPAPERS.getCategoryId() == categoryId) {
            handleWallpaperDetailNotification();
            // The banner view is created once per fragment and given to the adapter, and it is
            // reused on later layout deliveries.
            if (mAdView == null) {
                mAdView = (PublisherAdView) AdsUtilities.getGoogleAdView(getActivity(), AdsCategoryType.BANNER.getName(),
                        ThemeStoreModule.getInstance().getAdUnitId(AdsCategoryType.BANNER.getName(), LayoutType.WALLPAPERS.getName()),
                        ThemeStoreModule.getInstance().getAdSizes().get(AdsCategoryType.BANNER.getName()), true, mAdLoadingListener);
                mWallpaperPopularAdapter.setBannerAdView(mAdView);
            }
            //if layout changed
            if (layoutItem.getLayoutId() != null && !layoutItem.getLayoutId().equals(mLayoutId)) {
                mSampleItemList.clear();
                mLayoutId = layoutItem.getLayoutId();
            }
            if (layoutItem != null) {
                mHideDownloadCount = layoutItem.isHideDownloadCount();
                mAppPreferences.saveHideDownloadCount(layoutItem.isHideDownloadCount());
            }
            // Number of wallpapers the data manager already holds. It decides whether the existing
            // list is kept and how much of the repeated cycle is used.
            int availableContentSize = mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPERS);
            // A non-empty list that is shorter than the available content is rebuilt from scratch;
            // otherwise it already covers the content and nothing changes.
            if (mSampleItemList.size() > 0) {
                if (mSampleItemList.size() < availableContentSize) {
                    mSampleItemList.clear();
                } else {
                    return;
                }
            }
            ThemeStoreBaseCard card = null;
            mUnrepeatedPopularLayout = layoutItem.getUnRepeatedList();
            mRepeatedPopularLayout = layoutItem.getRepeatedList();
            // The one-time cards are copied into new card objects, so the per-fragment
            // hide-download flag does not change the layout's own cards.
            for (int i = 0; i < mUnrepeatedPopularLayout.size(); i++) {
                card = new ThemeStoreBaseCard(mUnrepeatedPopularLayout.get(i));
                card.setHideDownloadCount(mHideDownloadCount);
                mSampleItemList.add(card);
            }
            // Counts only wallpaper cards in the repeated cycle. Other card types there do not
            // need content.
            int repeatLayoutSize = 0;
            for (ThemeStoreBaseCard cardIterator : mRepeatedPopularLayout) {
                if (cardIterator.getItemType() == CategoryType.WALLPAPERS.getCategoryId()) {
                    repeatLayoutSize++;
                }
            }
            int availableWallpaper = availableContentSize;
            int allowedRepeatSize = 0;
            // allowedRepeatSize is the smaller of the available content and the wallpaper slots in
            // one cycle, and it is 0 when no content is available. For example, with 4 wallpaper
            // slots: 10 available gives 4, 2 available gives 2, and 0 available gives 0.
            if (availableContentSize > 0 && availableContentSize < repeatLayoutSize) {
                allowedRepeatSize = availableContentSize;
            } else if (availableContentSize >= repeatLayoutSize) {
                allowedRepeatSize = repeatLayoutSize;
            }
            int count = 0;
            // When content fills a whole cycle, every repeated card is added. Otherwise only the
            // first allowedRepeatSize cards are taken, and count includes every card type. For
            // example, with a limit of 2, the first two cards are added whatever their types.
            for (int i = 0; i < mRepeatedPopularLayout.size(); i++) {
                if (allowedRepeatSize >= repeatLayoutSize) {
                    card = new ThemeStoreBaseCard(mRepeatedPopularLayout.get(i));
                    card.setHideDownloadCount(mHideDownloadCount);
                    mSampleItemList.add(card);
                } else {
                    if (count < allowedRepeatSize) {
                        card = new ThemeStoreBaseCard(mRepeatedPopularLayout.get(i));
                        card.setHideDownloadCount(mHideDownloadCount);
                        mSampleItemList.add(card);
                        count++;
                    } else {
                        break;
                    }
                }
            }
            // The map is rebuilt from scratch on every layout build. With no content yet, an empty
            // wallpaper entry is put in so later onContentDataReceived calls find the category
            // instead of returning early.
            mCategoryRelativeIndexMap.clear();
            if (availableContentSize == 0) {
                mCategoryRelativeIndexMap.put(CategoryType.WALLPAPERS.getCategoryId(), new ArrayList<Integer>());
            }

            ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
            if (!activity.isItemsAvailable()) {
                activity.setItemsAvailable(true);
            }

            ArrayList<Integer> wallpapers;
            int length = mSampleItemList.size();

            // Assigns relative indexes by type in list order. For example, types W,A,W,W give W
            // positions [0,2,3] with relative indexes 0,1,2, and A position [1] with relative
            // index 0. A pre-seeded empty wallpaper list makes the first wallpaper go through the
            // else branch and still get index 0.
            for (int i = 0; i < length; i++) {
                if (mSampleItemList.get(i).getItemType() == CategoryType.WALLPAPERS.getCategoryId()) {
                    mWallpaperCount++;
                }
                wallpapers = mCategoryRelativeIndexMap.get(mSampleItemList.get(i).getItemType());
                if (wallpapers == null) {
                    wallpapers = new ArrayList<>();
                    wallpapers.add(i);
                    mSampleItemList.get(i).setRelativeIndex(0);
                    mCategoryRelativeIndexMap.put(mSampleItemList.get(i).getItemType(), wallpapers);
                } else {
                    wallpapers.add(i);
                    mSampleItemList.get(i).setRelativeIndex(wallpapers.size() - 1);
                }
            }
            // The grid is shown only when there are cards, an adapter and a connection; otherwise
            // the no-internet handling in showDefaultView runs.
            if (mSampleItemList.isEmpty() == false && mWallpaperPopularAdapter != null && NetworkStateManager.getInstance().isNetworkConnected()) {
                showProgressBar(true);
                showDefaultView(false);
                mWallpaperPopularAdapter.notifyDataSetChanged();
            } else {
                showDefaultView(true);
            }
            // Passing 0..available-1 lets onContentDataReceived extend the repeated cycle until
            // there is a slot for every wallpaper already downloaded.
            if (availableWallpaper > 0) {
                onContentDataReceived(0, availableWallpaper - 1, CategoryType.WALLPAPERS.getCategoryId());
            }

            // The layout timestamp is stored when none has been stored yet or when the stored one
            // is at least one whole day old.
            long startTime = mAppPreferences.getLayoutReceivedTimestamp();
            if (startTime != 0) {
                long diff = System.currentTimeMillis() - startTime;
                // Integer division by 86,400,000 ms. For example, 30 hours gives 1 and 23 hours
                // gives 0.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if (diffDays >= 1) {   // 1 day time difference is expired
                    fireLayoutReceivedEvent();
                }
            } else {
                fireLayoutReceivedEvent();
            }
        }
    }

    @Override
    public void onMyWallpapersItemClicked(WallpaperContent wallpaperContent, int adapterPosition) {
        // no need to implement overrided method in this class
    }

    @Override
    public void onPopularItemClicked(WallpaperContent wallpaperContent, int adapterPosition) {
        // Detail navigation works only when this fragment is hosted inside a WallpaperFragment.
        // The shared detail fragment from the activity is filled with the clicked content and
        // shown in the parent's frame.
        Fragment myFragment = getParentFragment();
        if (myFragment != null && myFragment instanceof WallpaperFragment) {
            WallpaperDetailFragment wallpaperDetailFragment = ((ThemeStoreActivity) getActivity()).getWallpaperDetailFragment();
            wallpaperDetailFragment.setWallpaperContent(wallpaperContent, adapterPosition);
            WallpaperFragment wallpaperFragment = (WallpaperFragment) myFragment;
            if (wallpaperFragment != null) {
                wallpaperFragment.inflateFragment(wallpaperFragment.getFrameLayoutId(),
                        wallpaperDetailFragment,
                        WallpaperCategoryTags.WALLPAPER_DETAIL.toString());
            }
        }
    }

    @Override
    public void onPopularDetailItemClicked(List<Drawable> drawableList) {
        // no need to implement overrided method in this class
    }

    @Override
    public void onContentDataReceived(int start, int end, int categoryId) {
        // A category with no entry in the map is not part of this layout, so the call only logs
        // and returns.
        ArrayList<Integer> contentTypeIdMap = mCategoryRelativeIndexMap.get(categoryId);
        if (contentTypeIdMap == null) {
            CustomLog.i(TAG, "onContentDataReceived(): unexpected categoryId = [" + categoryId + "]!");
            return;
        }
        if (categoryId == CategoryType.WALLPAPERS.getCategoryId()) {
            CustomLog.d(TAG, "onContentDataReceived: news start : " + start + ", end : " + end);
            if (start == 0) {
                for (int i = start; i < mSampleItemList.size(); i++) {
                    if (mSampleItemList.get(i).getItemType() == categoryId) {
                        mSampleItemList.get(i).setLoadingCompleted(false);
                    }
                }
            }
            // actualSize is the number of wallpaper slots already in the list; end + 1 is the
            // number needed to reach index end.
            int actualSize = contentTypeIdMap.size();
            if (actualSize < end + 1) { //if actual wallpapers size is 4 and end is 0, don't repeatLayout(curSize, end).
                //if actual wallpapers size is 4 and end is 3, don't repeatLayout(curSize, end).
                //if actual wallpapers size is 4 and end is 4, repeatLayout(curSize, end).
                //if actual wallpapers size is 4 and end is 5, repeatLayout(curSize, end).
                //so condition end+1 > size then repeatLayout
                repeatLayout(actualSize, end + 1, categoryId);
            }
            showDefaultView(false);
            showProgressBar(false);
            notifyDataSetChanged();
            removeLoadMoreOverLay();
        }
    }

    @Override
    public void onResultEnd(int pageNo) {
        CustomLog.v(TAG, "onResultEnd: " + CategoryType.getFromId(pageNo));
        if (CategoryType.WALLPAPERS.getCategoryId() == pageNo) {
            mResultEnd = true;
            removeLoadMoreOverLay();
        }
    }

    @Override
    public void onContentDataReceived(List<Integer> contentTypeIdMap, int pageNo) {
        // no need to implement overrided method in this class
    }

    /**
     * Posting to the RecyclerView runs the adapter refresh on its next message turn, not in the
     * middle of the current callback.
     */
    private void notifyDataSetChanged() {
        if (mRecyclerView != null) {
            // Nothing is done when the view has not been created yet or has been released in
            // onDestroy.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWallpaperPopularAdapter != null) {
                        mWallpaperPopularAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Appends cards from the repeated cycle, starting at mRepeativeIndex, until the count of cards
     * of categoryId grows from the first argument to the second. Other card types met along the
     * way are added too, except type -1. The cycle wraps to the beginning as often as needed, and
     * the cursor is kept for the next call.
     */
    private void repeatLayout(int layoutStartRelativeIndex, int layoutEndRelativeIndex, int categoryId) {
        CustomLog.d(TAG, "repeatLayout() called with: start = [" + layoutStartRelativeIndex + "], n = [" + layoutEndRelativeIndex + "], categoryId = [" + categoryId + "]");
        // Without a card of this category in the cycle the loop could never reach the target
        // count, so it returns at once.
        if (!hasCardOfCategory(mRepeatedPopularLayout, categoryId)) {
            return;
        }
        int startTypeRelativeIndex = layoutStartRelativeIndex;
        int endTypeRelativeIndex = layoutEndRelativeIndex;
        // Each outer pass restarts the inner scan at the saved cursor. After the cursor wraps,
        // this is the start of the cycle.
        while (startTypeRelativeIndex < endTypeRelativeIndex) {
            // i walks the cycle while mRepeativeIndex moves alongside it and wraps. When i runs
            // past the end, the inner loop falls through and a new outer pass begins.
            int i = mRepeativeIndex;
            while (true) {
                if (i < mRepeatedPopularLayout.size()) {
                    ThemeStoreBaseCard card = mRepeatedPopularLayout.get(i);
                    // Non-matching cards are added to their own type's position list, which is
                    // created if missing, so they keep correct relative indexes.
                    if (categoryId != card.getItemType()) {
                        // Cards of type -1 are skipped without being added, but they still advance
                        // mRepeativeIndex.
                        if (card.getItemType() != -1) { //adding banner ads card
                            ArrayList<Integer> contentTypeIdMap = mCategoryRelativeIndexMap.get(card.getItemType());
                            if (contentTypeIdMap == null) {
                                contentTypeIdMap = new ArrayList<>();
                                mCategoryRelativeIndexMap.put(card.getItemType(), contentTypeIdMap);
                            }
                            contentTypeIdMap.add(mSampleItemList.size());
                            card = new ThemeStoreBaseCard(mRepeatedPopularLayout.get(i));
                            card.setHideDownloadCount(mHideDownloadCount);
                            card.setRelativeIndex(contentTypeIdMap.size() - 1);
                            mSampleItemList.add(card);
                        }
                        // The cursor wraps to 0 after the last card, while i keeps growing so that
                        // this pass ends.
                        if (mRepeativeIndex == mRepeatedPopularLayout.size() - 1) {
                            mRepeativeIndex = 0;
                        } else {
                            mRepeativeIndex++;
                        }
                        i++;
                        continue;
                    }
                    // A matching card is added only while more are still needed. Once the target
                    // is reached, the cursor stays on this card so the next call starts with it.
                    // For example, with cycle W,A,W, cursor 0 and a call of (4, 6), it adds W, A
                    // and W and ends with the cursor wrapped to 0.
                    if (startTypeRelativeIndex != endTypeRelativeIndex) {
                        startTypeRelativeIndex++;
                        ArrayList<Integer> contentTypeIdMap = mCategoryRelativeIndexMap.get(card.getItemType());
                        // The card is added only if its category already has a position list. The
                        // first layout build creates that list, even an empty one.
                        if (contentTypeIdMap != null) {
                            contentTypeIdMap.add(mSampleItemList.size());
                            card = new ThemeStoreBaseCard(mRepeatedPopularLayout.get(i));
                            card.setHideDownloadCount(mHideDownloadCount);
                            card.setRelativeIndex(contentTypeIdMap.size() - 1);
                            mSampleItemList.add(card);
                        }
                        if (mRepeativeIndex == mRepeatedPopularLayout.size() - 1) {
                            mRepeativeIndex = 0;
                        } else {
                            mRepeativeIndex++;
                        }
                        i++;
                        continue;
                    }
                }
                // start another pass over the repeated layout while more items are still needed
                if (startTypeRelativeIndex != endTypeRelativeIndex && mRepeativeIndex < mRepeatedPopularLayout.size()) {
                    // Goes back to the outer loop, which starts a new pass over the cycle from the
                    // wrapped cursor.
                    break;
                }
                // Reached once the target count is met, so the method stops here and keeps the
                // cursor.
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSampleItemList = new ArrayList<>();
        mCategoryRelativeIndexMap = new HashMap<>();
        // Gets the data manager with the application context and the shared bus, API manager and
        // preferences, so a short-lived activity context is not passed to it.
        mThemeStoreDataManager = ThemeStoreDataManager.getInstance(getContext().getApplicationContext(), mRxBusRelay, mApiManager, mAppPreferences);
        handleWallpaperDetailNotification();
    }

    /**
     * Requests wallpaper details when the arguments say the fragment was opened for a wallpaper
     * detail and carry a non-empty id string. The detail reply reaches
     * onWallpaperDetailsItemReceived.
     */
    private void handleWallpaperDetailNotification() {
        if (getArguments() != null &&
                CategoryType.WALLPAPER_DETAIL == CategoryType.getFromId(getArguments().getInt("cat")) &&
                !TextUtils.isEmpty(getArguments().getString("44"))) {
            String apiBaseUrl = mAppPreferences.getContentUrl(CategoryType.WALLPAPER_DETAIL.getName());
            try {
                if (!TextUtils.isEmpty(apiBaseUrl)) {
                    mThemeStoreDataManager.getWallpaperDetails(apiBaseUrl, Integer.parseInt(getArguments().getString("44")));
                    // The id is removed after the request so later layout deliveries do not
                    // request it again. If the URL is empty or the id does not parse, the id stays
                    // and the next call tries again.
                    getArguments().remove("44");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Matches the listener registration in onCreateView, so callbacks stop while there is no view
     * to update.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CustomLog.d(TAG, "onDestroyView()");
        if (mThemeStoreDataManager != null) {
            mThemeStoreDataManager.removeDataListener(LayoutType.WALLPAPERS.getCategoryId());
            mThemeStoreDataManager.removeOnContentRefreshedListener(LayoutType.WALLPAPERS.getCategoryId());
        }
    }

    /**
     * Releases the ad view, adapter, RecyclerView and lists, and resets the repeat cursor. After
     * this, no code may touch these fields until onCreate runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.v(TAG, "onDestroy()");

        // The ad listener is cleared before destroy so no ad callback reaches this fragment after
        // it is gone.
        if (mAdView != null) {
            mAdView.setAdListener(null);
            mAdView.destroy();
            mAdView = null;
        }

        if (mWallpaperPopularAdapter != null) {
            if (mWallpaperPopularAdapter.getBannerAdView() != null) {
                mWallpaperPopularAdapter.setBannerAdView(null);
            }
            mWallpaperPopularAdapter = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.invalidate();
            mRecyclerView = null;
        }
        mAdLoadingListener = null;
        mThemeStoreDataManager = null;
        if (mSampleItemList != null) {
            mSampleItemList.clear();
            mSampleItemList = null;
        }
        if (mCategoryRelativeIndexMap != null) {
            mCategoryRelativeIndexMap.clear();
            mCategoryRelativeIndexMap = null;
        }
        mHideDownloadCount = false;
        mRepeativeIndex = 0;

        if (getActivity() != null) {
            // Matches the addListener call in onStart.
            NetworkStateManager.getInstance().removeListener(this);
        }
    }

    /**
     * Re-registers the data listeners each time a view is created, because onDestroyView removes
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLoadMoreVisible = false;
        mResultEnd = false;
        mThemeStoreDataManager.addDataListener(LayoutType.WALLPAPERS.getCategoryId(), this);
        mThemeStoreDataManager.setOnContentRefreshedListener(LayoutType.WALLPAPERS.getCategoryId(), this);

        // The inflated view is reused across view recreation. It must be detached from its old
        // parent first, or adding it to the new container would fail because a view can only have
        // one parent.
        if (mView != null) {
            final ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_popular_wallpaper, container,
                    false);
        }
        mLoadMoreLayout = (RelativeLayout) mView.findViewById(R.id.item_loadmore_cardview);
        mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.wallpaper_circular_progress_layout);
        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.wallpaper_base_recyclerview);

        mNoInternetLayout = (RelativeLayout) mView.findViewById(R.id.no_internet_theme_layout);
        Button noInternetTryAgain = (Button) mNoInternetLayout.findViewById(R.id.no_internet_try_again);
        noInternetTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity tActivity = getActivity();
                if (tActivity != null) {
                    NetworkStateManager.getInstance().forceGetNetworkConnectionState(tActivity, true);
                    if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                        CommonUtils.showLongToast(tActivity, getResources().getString(R.string.no_connection_prompt_enable));
                    }
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        // The grid has 3 columns; each card's spanX decides how many of them it fills.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Positions beyond the list, or any lookup failure, fall back to 3, which is a
                    // full-width row.
                    if (position < mSampleItemList.size()) {
                        return mSampleItemList.get(position).getSpanX();
                    }
                } catch (Exception ex) {
                    CustomLog.e(TAG, "error while getting SpanSize, position is " + position + "\n error is " + ex.toString());
                }
                return 3;
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);


        // Clears listeners left from an earlier view so the reused RecyclerView does not page
        // twice.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is checked only on downward scrolls that show the very last card.
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                if (dy > 0) {
                    if (!mResultEnd && (mLastVisibleItemPosition == mSampleItemList.size() - 1)) {    //wallpaper.endof list
                        // A content index of -1 means no card to page from, so no request is made
                        // and the overlay stays hidden.
                        int contentIndex = ViewUtils.getLastContentPositionRelativeIndex(mSampleItemList);
                        if (contentIndex != -1) {
                            addLoadMoreOverLay();
                            // The overlay is shown first. It stays visible until
                            // onContentDataReceived, onResultEnd or a content error hides it.
                            WallpaperContent contentData = (WallpaperContent) mThemeStoreDataManager.getContentData(LayoutType.WALLPAPERS, CategoryType.WALLPAPERS, contentIndex);
                            if (contentData != null) {
                                int availableWallpaperSize = mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPERS);
                                // If the data manager already holds wallpapers beyond the last
                                // shown index, the layout is extended for them right away, for
                                // example to indexes contentIndex+1 through available-1.
                                if (availableWallpaperSize - 1 > contentIndex) {
                                    onContentDataReceived(contentIndex + 1, mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPERS) - 1, CategoryType.WALLPAPERS.getCategoryId());
                                }
                            }
                        }
                    }
                }
            }
        });
        // The adapter gets the same list, the data manager, this fragment as click listener, the
        // ad listener and the current banner view, which is null until the first layout arrives.
        mWallpaperPopularAdapter = new WallpaperPopularAdapter(getContext(), mSampleItemList, mThemeStoreDataManager, this, mAdLoadingListener, mAdView);

        // Setting RecyclerView Adapter
        mRecyclerView.setAdapter(mWallpaperPopularAdapter);
        ((ThemeStoreActivity) getActivity()).showHomeButton(false, false);
        ((ThemeStoreActivity) getActivity()).setToolBarTitle(getResources().getString(R.string.toolbar_title_themestore));
        ((ThemeStoreActivity) getActivity()).setToolbarFreeText(null);
        ((ThemeStoreActivity) getActivity()).setThemeAppliedDate(null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomLog.d(TAG, "onResume()");
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity != null) {
            // Forces a new connectivity check so the state is current after the app returns to the
            // foreground.
            NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity, false);
            // A refresh of type 1 from onContentRefreshed is applied here: scroll to top, clear
            // the banner flag, rebuild the cards from the cached layout, and reload content and
            // ads.
            if (mRefreshType == 1) {
                mRefreshType = 0;
                CustomLog.d(TAG, "In onResume: calling resetAppBarAndRecyclerViewPosition");
                resetAppBarAndRecyclerViewPosition();
                activity.mPopularWallpaperBannerLoaded = false;
                resetDataInLayout();

                mThemeStoreDataManager.loadInitialWallpaperContent();
                mThemeStoreDataManager.loadInitialAds(LayoutType.WALLPAPERS);

            } else if (activity.mPopularWallpaperBannerLoaded != true && NetworkStateManager.getInstance().isNetworkConnected()) {
                // Without a refresh, an unloaded banner while online gets only its own slot
                // redrawn so it can try to show again.
                int bannerAdPosition = mWallpaperPopularAdapter.getViewPosition(CategoryType.BANNER.getCategoryId());
                mWallpaperPopularAdapter.notifyItemChanged(bannerAdPosition);
            }
            // The banner is resumed here and paused in onPause, following the fragment's visible
            // lifecycle.
            if (mAdView != null) {
                mAdView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Rebuilds from the cached layout with an empty list and a reset cursor and end flag. The
     * empty list makes onLayoutDataReceived do a full rebuild instead of returning early. If no
     * layout is cached, nothing changes.
     */
    private void resetDataInLayout() {
        LayoutItem layoutItem = mThemeStoreDataManager.getLayout(LayoutType.WALLPAPERS);
        if (layoutItem != null) {
            mSampleItemList.clear();
            mRepeativeIndex = 0;
            mResultEnd = false;
            onLayoutDataReceived(layoutItem, LayoutType.WALLPAPERS.getCategoryId());
        }
    }

    /**
     * Shows the action bar, restores the app bar position and scrolls the list back to its first
     * card.
     */
    private void resetAppBarAndRecyclerViewPosition() {
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        activity.showActionBar(true);
        ViewUtils.resetAppBarPosition(activity.mCoordinatorLayout, activity.mAppBarLayout);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Shows the load-more overlay only if it is not already shown, recording the state in
     * mLoadMoreVisible.
     */
    private void addLoadMoreOverLay() {
        if (!mLoadMoreVisible) {
            mLoadMoreLayout.setVisibility(View.VISIBLE);
            mLoadMoreVisible = true;
        }
    }

    private void removeLoadMoreOverLay() {
        if (mLoadMoreVisible) {
            mLoadMoreLayout.setVisibility(View.GONE);
            mLoadMoreVisible = false;
        }
    }

    /**
     * Updates the toolbar and action bar color, registers for network changes, and loads initial
     * content when online and the list is missing or behind the available content.
     */
    @Override
    public void onStart() {
        super.onStart();
        CustomLog.v(TAG, "onStart()");

        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity != null) {
            // A failed package lookup leaves the version null, so the next onStart tries again.
            if (sAppVersion == null) {
                try {
                    sAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getWallpaperToolbarLayout(), getString(R.string.toolbar_title_themestore), "", false, "", false, false);
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(activity, R.color.themestore_colorPrimary)));
            }

            // Called on every start, while the listener is removed only in onDestroy.
            NetworkStateManager.getInstance().addListener(this);

            if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                showDefaultView(true);
            } else {
                showDefaultView(false);
                showProgressBar(true);
                int contentSize = mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPERS);
                // Loads content when the list is empty, shorter than the stored content, or there
                // is no stored content. Otherwise the current cards are enough and the spinner is
                // hidden.
                if (mSampleItemList.isEmpty() || (mSampleItemList.size() < contentSize || contentSize == 0)) {
                    mThemeStoreDataManager.loadInitialWallpaperContent();
                } else {
                    showProgressBar(false);
                }
            }
        }
    }

    /**
     * Opens the detail screen for a wallpaper fetched by id, as requested by
     * handleWallpaperDetailNotification, when hosted in a WallpaperFragment and the reply has
     * content.
     */
    @Override
    public void onWallpaperDetailsItemReceived(WallpaperDetailItem wallpaperDetailItem) {
        super.onWallpaperDetailsItemReceived(wallpaperDetailItem);
        final Fragment myFragment = getParentFragment();
        if (myFragment != null && myFragment instanceof WallpaperFragment) {
            if (wallpaperDetailItem.getWallpaperDetailContent() != null) {
                WallpaperDetailsContent item = wallpaperDetailItem.getWallpaperDetailContent();
                // Copies the detail fields into a WallpaperContent, the type the detail fragment
                // takes.
                WallpaperContent wallpaperContent = new WallpaperContent();
                wallpaperContent.setId(item.getId());
                wallpaperContent.setCoverImage(item.getImage());

                wallpaperContent.setDownloads(item.getDownloads());
                wallpaperContent.setViews(item.getViews());
                wallpaperContent.setIsPaid(item.isPaid());
                wallpaperContent.setPrice(item.getPrice());
                wallpaperContent.setCatid(item.getCatid());
                wallpaperContent.setCategoryName(item.getCategoryName());
                wallpaperContent.setDownloaded(item.isDownloaded());

                WallpaperDetailFragment wallpaperDetailFragment = ((ThemeStoreActivity) getActivity()).getWallpaperDetailFragment();
                // Position 0 is passed because this wallpaper was fetched by id and not clicked in
                // the grid.
                wallpaperDetailFragment.setWallpaperContent(wallpaperContent, 0);
                WallpaperFragment wallpaperFragment = (WallpaperFragment) myFragment;
                if (wallpaperFragment != null) {
                    wallpaperFragment.inflateFragment(wallpaperFragment.getFrameLayoutId(),
                            wallpaperDetailFragment,
                            WallpaperCategoryTags.WALLPAPER_DETAIL.toString());
                }
            }
        }
    }

    /**
     * Only a reconnect reacts: the banner flag is cleared and content and ads are requested again.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected && getContext() != null) {
            ((ThemeStoreActivity) getActivity()).mPopularWallpaperBannerLoaded = false;
            // showDefaultView(true) below can request the same content and ads again when Wi-Fi or
            // mobile data is reported on.
            mThemeStoreDataManager.loadInitialWallpaperContent();
            mThemeStoreDataManager.loadInitialAds(LayoutType.WALLPAPERS);
            showDefaultView(true);
        }
    }


    /**
     * Records refreshType so onResume can handle type 1. Type 2 resets the scroll and flags and
     * redraws at once. Type 1 only clears the flags here.
     */
    @Override
    public void onContentRefreshed(int refreshType) {
        final ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity != null) {
            mRefreshType = refreshType;
            if (refreshType == 2) {
                resetAppBarAndRecyclerViewPosition();
                activity.mPopularWallpaperBannerLoaded = false;
                mResultEnd = false;
                notifyDataSetChanged();
            } else if (refreshType == 1) {
                // The rebuild for this type waits until onResume, which reads mRefreshType.
                mResultEnd = false;
                activity.mPopularWallpaperBannerLoaded = false;
            }
        }
    }

    /**
     * Stores the current time so onLayoutDataReceived can tell whether a day has passed.
     */
    private void fireLayoutReceivedEvent() {
        mAppPreferences.setLayoutReceivedTimestamp(System.currentTimeMillis());
    }

    /**
     * The spinner is toggled between VISIBLE and GONE, so a hidden spinner takes no layout space.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With true, decides between the grid and the no-internet panel and may start a reload. With
     * false, always shows the grid.
     */
    private void showDefaultView(boolean show) {
        if (show) {
            // In battery-save mode, or when a forced check says connected, the Wi-Fi or mobile
            // data switch decides what is shown.
            if (NetworkStateManager.getInstance().isBatterySaveMode() || NetworkStateManager.getInstance().isNetworkConnectedForceCheck()) {
                if (InternetConnectionForBSM.getInstance().isWiFiOrDataTurnedOn(getContext().getApplicationContext())) {
                    mNoInternetLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    ((ThemeStoreActivity) getActivity()).mPopularWallpaperBannerLoaded = false;
                    // Showing the grid here also clears the banner flag and requests content and
                    // ads, so each call with true while online starts a reload.
                    mThemeStoreDataManager.loadInitialWallpaperContent();
                    mThemeStoreDataManager.loadInitialAds(LayoutType.WALLPAPERS);
                } else {
                    mNoInternetLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                // Not connected and not in battery-save mode: the spinner is hidden and only the
                // no-internet panel with its retry button is shown.
                showProgressBar(false);
                mRecyclerView.setVisibility(View.GONE);
                mNoInternetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mNoInternetLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
