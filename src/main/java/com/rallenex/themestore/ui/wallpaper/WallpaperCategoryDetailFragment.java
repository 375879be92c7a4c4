/*
 * Shows the wallpapers of one category as a three-column grid of cards, built from a layout
 * template that the shared data manager delivers through listener callbacks. onLayoutDataReceived
 * turns the template into mSampleItemList, which is the adapter's backing list, placing the
 * one-off cards first and then the repeated cards, trimmed to the available wallpaper count. It
 * also fills mCategoryRelativeIndexMap with each card type's positions. As more wallpapers arrive,
 * whether reported by the data manager or found by the scroll listener, repeatLayout cycles
 * through the repeated template from mRepeativeIndex and appends enough cards to give each
 * wallpaper a slot. Call init before the fragment is shown, so that the list, the map and the
 * template cursor start empty.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryContent;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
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

public class WallpaperCategoryDetailFragment extends ThemeStoreBaseFragment implements NetworkStateManager.ConnectionChangedListener, ThemeStoreDataManager.DataListener, ThemeStoreDataManager.OnContentRefreshedListener, WallpaperBottomNavItemClickListener {


    /**
     * Cards that appear once, ahead of the repeated part; taken from the current layout.
     */
    private List<ThemeStoreBaseCard> mUnrepeatedPopularLayout;
    /**
     * Template that is cycled to make more rows; mRepeativeIndex points into it.
     */
    private List<ThemeStoreBaseCard> mRepeatedPopularLayout;
    /**
     * Cards in display order. The adapter holds this same list object, so it is only ever cleared
     * and refilled in place, never replaced.
     */
    private List<ThemeStoreBaseCard> mSampleItemList;
    private String TAG = WallpaperCategoryDetailFragment.class.getSimpleName();
    private View mView;
    /**
     * Id of the last layout used; a different id forces a full rebuild of the card list.
     */
    private String mLayoutId;
    /**
     * Once true, scrolling to the bottom no longer asks for more content; set by a 404 or an
     * end-of-results callback.
     */
    private boolean mResultEnd;
    /**
     * mRepeativeIndex is the position in mRepeatedPopularLayout where the next repeatLayout pass
     * resumes; it wraps back to 0 after the last entry.
     */
    private int mRepeativeIndex = 0, mLastVisibleItemPosition;

    private CustomRecyclerView mRecyclerView;
    private RelativeLayout mProgressBarLayout;
    public RelativeLayout mLoadMoreLayout;
    private WallpaperCategoryDetailAdapter mWallpaperCategoryDetailAdapter;
    private ThemeStoreDataManager mThemeStoreDataManager;
    private WallpaperCategoryContent mWallpaperCategoryContent = null;
    private GridLayoutManager mLayoutManager;

    private boolean mLoadMoreVisible;
    private boolean mHideDownloadCount;
    /**
     * Page type from the last onContentRefreshed call; a value of 1 makes onResume do a full
     * reload and then resets it to 0.
     */
    private int mRefreshType;
    /**
     * App version name, static so it is read from the package manager at most once per process
     * when the read succeeds.
     */
    private static String sAppVersion;

    /**
     * Maps a card item type to the positions in mSampleItemList that hold that type, in order; a
     * card's relative index is its place in this list.
     */
    private HashMap<Integer, ArrayList<Integer>> mCategoryRelativeIndexMap;

    /**
     * Must run before the fragment shows a category, because it clears the previous category's
     * cards and map and rewinds the template cursor.
     */
    public void init(WallpaperCategoryContent wallpaperCategoryContent) {
        // Data held for a different category id is dropped; reopening the same category keeps what
        // the data manager already has.
        if (mWallpaperCategoryContent != null && mThemeStoreDataManager != null && mWallpaperCategoryContent.getCatId() != wallpaperCategoryContent.getCatId()) {
            mThemeStoreDataManager.resetData(false, CategoryType.CATEGORY_BASED_WALLPAPERS);
        }
        mWallpaperCategoryContent = wallpaperCategoryContent;
        mRepeativeIndex = 0;
        if (mSampleItemList != null)
            mSampleItemList.clear();
        if (mCategoryRelativeIndexMap != null)
            mCategoryRelativeIndexMap.clear();
    }

    @Override
    protected void setDataListener() {

    }

    @Override
    protected void removeDataListener() {

    }

    @Override
    public void onMyWallpapersItemClicked(WallpaperContent wallpaperContent, int position){

    }

    @Override
    public void onPopularItemClicked(WallpaperContent wallpaperContent, int position) {
        // The detail screen can only open when this fragment is hosted in a WallpaperFragment,
        // whose frame receives the detail fragment.
        Fragment frag = getParentFragment();
        if (frag != null && frag instanceof WallpaperFragment) {
            ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
            // The activity keeps one detail fragment instance, which is given the tapped content
            // and position before it is inflated.
            WallpaperDetailFragment fragment = activity.getWallpaperDetailFragment();
            fragment.setWallpaperContent(wallpaperContent, position);
            WallpaperFragment wallpaperFragment = (WallpaperFragment) frag;
            if (wallpaperFragment != null) {
                wallpaperFragment.inflateFragment(wallpaperFragment.getFrameLayoutId(), fragment, WallpaperCategoryTags.WALLPAPER_DETAIL.toString());
            }
        }
    }

    @Override
    public void onPopularDetailItemClicked(List<Drawable> wallpaperList) {

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onContentDataReceived(List<Integer> data, int adType) {

    }

    @Override
    public void onAdsReceived(int errorCode, int layoutId, String customisedLayout) {

    }

    @Override
    public void onAdsError(int dataType, int adType, int errorCode) {

    }

    /**
     * This one-argument overload does nothing; layout handling happens in the overload that also
     * takes the layout type.
     */
    @Override
    public void onLayoutDataReceived(LayoutItem layoutItems) {

    }

    /**
     * Rebuilds the grid from the layout the data manager already holds, without a new request.
     */
    private void resetDataInLayout() {
        LayoutItem layoutItem;
        layoutItem = mThemeStoreDataManager.getLayout(LayoutType.CATEGORY_BASED_WALLPAPERS);
        if (layoutItem != null) {
            // Emptying the list first means onLayoutDataReceived does not take its early return
            // and rebuilds every card.
            mSampleItemList.clear();
            mRepeativeIndex = 0;
            mResultEnd = false;
            onLayoutDataReceived(layoutItem, LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
        }
    }

    /**
     * Builds the card list from a layout, but only for the category-wallpaper layout type.
     */
    @Override
    public void onLayoutDataReceived(LayoutItem layoutItems, int layoutType) {
        CustomLog.v(TAG, "layout data received");
        if (LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId() == layoutType) {

            // A new layout id means the old cards no longer match, so the list and the template
            // cursor are reset.
            if (layoutItems.getLayoutId() != null && !layoutItems.getLayoutId().equals(mLayoutId)) {
                mSampleItemList.clear();
                mRepeativeIndex = 0;
                mLayoutId = layoutItems.getLayoutId();
            }

            if (layoutItems != null) {
                mHideDownloadCount = layoutItems.isHideDownloadCount();
                mAppPreferences.saveHideDownloadCount(layoutItems.isHideDownloadCount());
            }
            // Number of category wallpapers the data manager currently holds; it limits how many
            // repeated cards are placed.
            int contentSize = mThemeStoreDataManager.getAvailableContentSize(CategoryType.CATEGORY_BASED_WALLPAPERS);

            // A list that already has at least as many cards as there are wallpapers is kept as
            // is; a shorter one is rebuilt from scratch.
            if (mSampleItemList.size() > 0) {
                if (mSampleItemList.size() >= contentSize)
                    return;
                else
                    mSampleItemList.clear();
            }

            mUnrepeatedPopularLayout = layoutItems.getUnRepeatedList();
            mRepeatedPopularLayout = layoutItems.getRepeatedList();

            // Each card is copied so that per-instance state such as the hide-download flag and
            // the relative index is not written into the layout's own objects.
            for (ThemeStoreBaseCard item : mUnrepeatedPopularLayout) {
                ThemeStoreBaseCard sampleChildData = new ThemeStoreBaseCard(item);
                sampleChildData.setHideDownloadCount(mHideDownloadCount);
                mSampleItemList.add(sampleChildData);
            }

            // Counts the wallpaper cards in one pass of the repeated template.
            int wallpaperCount = 0;
            for (ThemeStoreBaseCard item : mRepeatedPopularLayout) {
                if (item.getItemType() == CategoryType.WALLPAPERS.getCategoryId()) {
                    wallpaperCount++;
                }
            }
            // getAvailableContentSize return the number of wallpaper items present, and our needed numbers
            // are the numbers present in our layout
            int neededContentSize = 0;
            // For example, 6 wallpaper cards in the template and 4 wallpapers available gives 4;
            // 10 available gives 6. With 0 available and a template that has wallpaper cards, it
            // stays 0.
            if (contentSize > 0 && contentSize < wallpaperCount) {
                neededContentSize = contentSize;
            } else if (contentSize >= wallpaperCount) {
                neededContentSize = wallpaperCount;

            }

            // When fewer than all are needed, the first neededContentSize repeated cards of any
            // type are taken and the loop stops; otherwise the whole repeated template is copied
            // once. With 0 needed, no repeated card is added.
            int addedContentSize = 0;
            for (ThemeStoreBaseCard repeatItem : mRepeatedPopularLayout) {
                if (neededContentSize < wallpaperCount) {
                    if (addedContentSize < neededContentSize) {
                        ThemeStoreBaseCard sampleChildData = new ThemeStoreBaseCard(repeatItem);
                        sampleChildData.setHideDownloadCount(mHideDownloadCount);
                        mSampleItemList.add(sampleChildData);
                        addedContentSize++;
                    } else {
                        break;
                    }
                } else {
                    ThemeStoreBaseCard sampleChildData = new ThemeStoreBaseCard(repeatItem);
                    sampleChildData.setHideDownloadCount(mHideDownloadCount);
                    mSampleItemList.add(sampleChildData);
                }
            }

            // The map is rebuilt from the finished list, so positions from an earlier build do not
            // linger.
            mCategoryRelativeIndexMap.clear();

            // With no wallpapers yet, an empty wallpaper entry is put in the map so that
            // onContentDataReceived still finds one and can grow the layout later.
            if (contentSize == 0) {
                mCategoryRelativeIndexMap.put(CategoryType.WALLPAPERS.getCategoryId(), new ArrayList<Integer>());
            }

            // Cast without a null check; this callback expects the fragment to be attached.
            ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
            if (!activity.isItemsAvailable())
                activity.setItemsAvailable(true);
            int size = mSampleItemList.size();
            // Gives each card its index among cards of the same type; types B, W, W, B get
            // relative indices 0, 0, 1, 1.
            for (int i = 0; i < size; i++) {
                ArrayList<Integer> positionList = mCategoryRelativeIndexMap.get(mSampleItemList.get(i).getItemType());
                if (positionList == null) {
                    positionList = new ArrayList<>();
                    positionList.add(i);
                    mSampleItemList.get(i).setRelativeIndex(0);
                    mCategoryRelativeIndexMap.put(mSampleItemList.get(i).getItemType(), positionList);
                } else {
                    positionList.add(i);
                    mSampleItemList.get(i).setRelativeIndex(positionList.size() - 1);
                }
            }

            // With cards and an adapter, the grid is shown and the spinner hidden; otherwise the
            // grid is hidden and the spinner shown.
            if (!mSampleItemList.isEmpty() && mWallpaperCategoryDetailAdapter != null) {
                showDefaultView(false);
                mWallpaperCategoryDetailAdapter.notifyDataSetChanged();
            } else {
                showDefaultView(true);
            }

            // The saved wallpaper category string is needed to request page 1 of this category's
            // wallpapers; a negative category id skips the request.
            String currentCategoryId = mAppPreferences.getString(CategoryType.WALLPAPERS.getName());
            if (currentCategoryId != null && mWallpaperCategoryContent != null && mWallpaperCategoryContent.getCatId() >= 0) {
                int catId = mWallpaperCategoryContent.getCatId();
                mThemeStoreDataManager.getCategoryBasedWallpaperData(currentCategoryId, 1, catId);
            }
            // The layout-received timestamp is refreshed when it is missing or at least one whole
            // day old; 30 hours elapsed gives 108,000,000 / 86,400,000 = 1 day.
            long lastTriggeredTime = mAppPreferences.getLayoutReceivedTimestamp();
            if (lastTriggeredTime != 0) {
                long timeInterval = System.currentTimeMillis() - lastTriggeredTime;
                long days = timeInterval / 86400000L;
                if (days >= 1) {
                    fireLayoutReceivedEvent(layoutItems.getCategoryId());
                }
            } else {
                fireLayoutReceivedEvent(layoutItems.getCategoryId());
            }
        }
    }

    /**
     * The second argument chooses the branch. Content errors for category wallpapers hide the
     * load-more overlay, and a 404 there ends paging. Layout errors with code 1 and a status of
     * 600 or more show a toast.
     */
    @Override
    public void onError(int errorCode, int contentTabType, int dataType) {
        CustomLog.v(TAG, "onError: errorType : " + errorCode + "categoryId : " + contentTabType + " errorCode : " + dataType);
        if (CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId() == contentTabType) {
            removeLoadMoreOverLay();
            if (dataType == 404) {
                mResultEnd = true;
            }
        } else if (errorCode == 1 && contentTabType == LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId()) {
            if (dataType >= 600) {
                Activity activity = getActivity();
                if (activity != null) {
                    CommonUtils.showLongToast(activity, activity.getResources().getString(R.string.ts_unable_to_reach_server));
                }
            }
        }
    }

    /**
     * Marks the end of category wallpaper paging, so the scroll listener stops asking for more.
     */
    @Override
    public void onResultEnd(int adType) {
        CustomLog.v(TAG, "onResultEnd: " + CategoryType.getFromId(adType));
        if (CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId() == adType) {
            mResultEnd = true;
            removeLoadMoreOverLay();
        }
    }

    /**
     * noOfTimes is treated as the last wallpaper index, so the grid needs noOfTimes + 1 wallpaper
     * slots.
     */
    @Override
    public void onContentDataReceived(int startIndex, int noOfTimes, int categoryType) {
        int currentSize;
        ArrayList<Integer> position = null;
        // The wallpaper entry is made while the layout is built; without it no layout has been
        // processed yet, so the update is dropped.
        position = mCategoryRelativeIndexMap.get(CategoryType.WALLPAPERS.getCategoryId());
        if (position == null) {
            CustomLog.i(TAG, "onContentDataReceived(): unexpected categoryId = [" + categoryType + "]!");
            return;
        }

        if (categoryType == CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId()) {
            CustomLog.d(TAG, "onContentDataReceived: news start : " + startIndex + ", end : " + noOfTimes);

            // A batch that starts at 0 means fresh content, so every wallpaper card is marked as
            // not yet loaded.
            if (startIndex == 0) {
                for (int i = 0; i < mSampleItemList.size(); i++) {
                    if (mSampleItemList.get(i).getItemType() == CategoryType.WALLPAPERS.getCategoryId()) {
                        mSampleItemList.get(i).setLoadingCompleted(false);
                    }
                }
            }

            currentSize = position.size();
            // For example, 6 wallpaper slots and noOfTimes 9 gives repeatLayout(6, 10, ...), which
            // appends 4 more wallpaper cards along with any other cards between them.
            if (currentSize < noOfTimes + 1) {
                repeatLayout(currentSize, noOfTimes + 1, CategoryType.WALLPAPERS.getCategoryId());
            }

            // The refresh is posted, not run directly, because this method is also called from the
            // scroll listener.
            showDefaultView(false);
            notifyDataSetChanged();
            removeLoadMoreOverLay();
        }
    }


    /**
     * Appends cards from the repeated template, starting at mRepeativeIndex, until the count of
     * adType cards, starting from startIndex, reaches endIndex. Cards of other types met along the
     * way are also appended and get their own positions in the map. Cards of type -1 are skipped.
     */
    private void repeatLayout(int startIndex, int endIndex, int adType) {
        CustomLog.d(TAG, "repeatLayout() called with: " + "start = [" + startIndex + "], n = [" + endIndex + "], categoryId = [" + adType + "]");

        // i only moves forward when an adType card is placed, so each outer pass may wrap around
        // the template several times.
        for (int i = startIndex; i < endIndex; ) {
            int passStart = i;
            // Remembers whether this pass started at the top of the template, for the stop test
            // after the inner loop.
            boolean fromTop = mRepeativeIndex == 0;

            for (int j = mRepeativeIndex; j < mRepeatedPopularLayout.size(); j++) {
                ThemeStoreBaseCard layoutList = mRepeatedPopularLayout.get(j);
                if (adType == layoutList.getItemType()) {
                    // Reaching endIndex on an adType card stops the pass without moving the
                    // cursor, so the next call starts with that same card.
                    if (i != endIndex) {
                        ArrayList<Integer> positionList;
                        i++;
                        positionList = mCategoryRelativeIndexMap.get(layoutList.getItemType());
                        // Here the position list is the wallpaper list that onContentDataReceived
                        // has already checked.
                        if (positionList != null) {
                            positionList.add(mSampleItemList.size());
                            ThemeStoreBaseCard sampleChildData = new ThemeStoreBaseCard(layoutList);
                            sampleChildData.setHideDownloadCount(mHideDownloadCount);
                            sampleChildData.setRelativeIndex(positionList.size() - 1);
                            mSampleItemList.add(sampleChildData);
                        }
                        // The cursor wraps to 0 after the last entry; for the template W, B, W,
                        // calling (2, 4) appends W, B, W and leaves the cursor at 0.
                        if (mRepeativeIndex == mRepeatedPopularLayout.size() - 1) {
                            mRepeativeIndex = 0;
                        } else {
                            mRepeativeIndex++;
                        }
                    } else {
                        break;
                    }
                } else {
                    // Cards of other types are appended even after endIndex is reached, until the
                    // next adType card or the end of the template.
                    if (layoutList.getItemType() != -1) {
                        ArrayList<Integer> positionList = mCategoryRelativeIndexMap.get(layoutList.getItemType());
                        if (positionList == null) {
                            positionList = new ArrayList<>();
                            mCategoryRelativeIndexMap.put(layoutList.getItemType(), positionList);
                        }
                        positionList.add(mSampleItemList.size());
                        ThemeStoreBaseCard sampleChildData = new ThemeStoreBaseCard(layoutList);
                        sampleChildData.setHideDownloadCount(mHideDownloadCount);
                        sampleChildData.setRelativeIndex(positionList.size() - 1);
                        mSampleItemList.add(sampleChildData);
                    }
                    // The same wraparound as above, so the cursor always points at the next entry
                    // to place.
                    if (mRepeativeIndex == mRepeatedPopularLayout.size() - 1) {
                        mRepeativeIndex = 0;
                    } else {

                        mRepeativeIndex++;

                    }
                }

            }
            // the next pass resumes at mRepeativeIndex; stop when it lies outside the layout
            // or when a whole pass from the top added no card of adType
            if (mRepeativeIndex >= mRepeatedPopularLayout.size() || (fromTop && i == passStart))
                break;

        }
    }

    /**
     * Page type 2 resets the view at once. Page type 1 only clears flags here and leaves the full
     * reload to onResume through mRefreshType.
     */
    @Override
    public void onContentRefreshed(int pageType) {
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity == null)
            return;
        mRefreshType = pageType;

        if (pageType == 2) {
            resetAppBarAndRecyclerViewPosition();
            activity.mIsBannerLoaded = false;
            activity.mLoadDefaultAd = false;
            mResultEnd = false;
            notifyDataSetChanged();
        } else if (pageType == 1) {
            mResultEnd = false;
            activity.mIsBannerLoaded = false;
            activity.mLoadDefaultAd = false;
        }
    }

    /**
     * Posting puts the adapter refresh on the recycler view's message queue, so it runs on the
     * main thread after the current scroll or layout pass. RecyclerView rejects change
     * notifications made during such a pass.
     */
    private void notifyDataSetChanged() {
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWallpaperCategoryDetailAdapter != null)
                        mWallpaperCategoryDetailAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * The visibility flag makes showing and hiding the overlay idempotent.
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
     * The list and map are made once per fragment instance, because the adapter and the span
     * lookup keep references to them across view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSampleItemList = new ArrayList<>();
        mCategoryRelativeIndexMap = new HashMap<>();
        // The data manager is a shared instance; onDestroy resets this category's data in it.
        mThemeStoreDataManager = ThemeStoreDataManager.getInstance(getContext().getApplicationContext(), mRxBusRelay, mApiManager, mAppPreferences);
        NetworkStateManager.getInstance().addListener(this);
    }

    /**
     * Listeners are registered each time a view is made and removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLoadMoreVisible = false;
        mResultEnd = false;
        mThemeStoreDataManager.addDataListener(LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId(), this);
        mThemeStoreDataManager.setOnContentRefreshedListener(LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId(), this);

        // A retained view is reused, but it must be detached from its old parent before it can be
        // returned again.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_categorybased_wallpapers, container, false);
        }

        mLoadMoreLayout = (RelativeLayout) mView.findViewById(R.id.item_loadmore_cardview);
        mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.wp_cbt_circular_progress_layout);

        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.wp_cbt_base_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        // Each card spans getSpanX() of the 3 columns; positions outside the list, and any lookup
        // failure, take the full row of 3.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanDemandByChild = 3;
                try {
                    if (position < mSampleItemList.size()) {
                        ThemeStoreBaseCard sampleChildDataModel = mSampleItemList.get(position);
                        spanDemandByChild = sampleChildDataModel.getSpanX();
                    }
                } catch (Exception e) {
                    CustomLog.e(TAG, "error while getting SpanSize, position is " + position + "\n error is " + e.toString());
                }
                return spanDemandByChild;
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The recycler view can come from a reused view, so old scroll listeners are cleared to
        // avoid adding a second one.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Loading more happens only on a downward scroll, before the end of the results,
                // with the last card visible.
                if (dy > 0 && !mResultEnd && (mLastVisibleItemPosition == (mSampleItemList.size() - 1))) {
                    // Relative index of the last wallpaper card placed; -1 means the list has
                    // none, so nothing is asked for.
                    int relativeIndex = ViewUtils.getLastContentPositionRelativeIndex(mSampleItemList);
                    if (relativeIndex != -1) {
                        addLoadMoreOverLay();
                        // Stays null-safe on contentData, but mWallpaperCategoryContent must be
                        // set through init before any scrolling.
                        WallpaperContent contentData = (WallpaperContent) mThemeStoreDataManager.getContentData(CategoryType.CATEGORY_BASED_WALLPAPERS, relativeIndex, mWallpaperCategoryContent.getCatId());
                        if (contentData != null) {
                            int countOfAvailableData = mThemeStoreDataManager.getAvailableContentSize(CategoryType.CATEGORY_BASED_WALLPAPERS);
                            // If the manager already holds more wallpapers than are placed, the
                            // layout is grown locally; for example, relativeIndex 5 and 10
                            // available gives onContentDataReceived(6, 9, ...).
                            if (countOfAvailableData - 1 > relativeIndex) {
                                onContentDataReceived(relativeIndex + 1, mThemeStoreDataManager.getAvailableContentSize(CategoryType.CATEGORY_BASED_WALLPAPERS) - 1, CategoryType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        // The adapter shares mSampleItemList, so in-place changes show up after a notify.
        mWallpaperCategoryDetailAdapter = new WallpaperCategoryDetailAdapter(getContext(), mSampleItemList, mThemeStoreDataManager,this);
        mRecyclerView.setAdapter(mWallpaperCategoryDetailAdapter);
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        activity.showHomeButton(true, true);
        activity.setToolbarFreeText(null);
        activity.setThemeAppliedDate(null);
        return mView;
    }

    /**
     * Clears this category's content and ad data in the shared manager, then drops the fragment's
     * references, including the list the adapter held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.v(TAG, "onDestroy()");
        if (mThemeStoreDataManager != null) {
            mThemeStoreDataManager.resetData(false, CategoryType.CATEGORY_BASED_WALLPAPERS);
            mThemeStoreDataManager.resetAdData(false, LayoutType.CATEGORY_BASED_WALLPAPERS);
            mThemeStoreDataManager = null;
        }

        mRepeativeIndex = 0;

        if (mWallpaperCategoryDetailAdapter != null)
            mWallpaperCategoryDetailAdapter = null;

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.invalidate();
            mRecyclerView = null;
        }


        mHideDownloadCount = false;
        if (mSampleItemList != null) {
            mSampleItemList.clear();
            mSampleItemList = null;
        }
        if (mCategoryRelativeIndexMap != null) {
            mCategoryRelativeIndexMap.clear();
            mCategoryRelativeIndexMap = null;
        }
        // The network listener is removed only while attached, and the activity is told to forget
        // this fragment.
        if (getActivity() != null)
            NetworkStateManager.getInstance().removeListener(this);
        ((ThemeStoreActivity) getActivity()).removeWallpaperCategoryDetailFragment();
    }

    /**
     * Only stores the current time as the layout-received timestamp; the argument is not read.
     */
    private void fireLayoutReceivedEvent(int categoryId) {
        mAppPreferences.setLayoutReceivedTimestamp(System.currentTimeMillis());
    }

    /**
     * Undoes the listener registration from onCreateView and clears the activity's banner flags.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CustomLog.d(TAG, "onDestroyView()");

        ThemeStoreActivity activity = (ThemeStoreActivity)getActivity();
        activity.mIsBannerLoaded = false;
        activity.mLoadDefaultAd = false;

        if (mThemeStoreDataManager != null) {
            mThemeStoreDataManager.removeDataListener(LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
            mThemeStoreDataManager.removeOnContentRefreshedListener(LayoutType.CATEGORY_BASED_WALLPAPERS.getCategoryId());
        }
    }

    /**
     * Without category content set through init, none of the title, layout request or action bar
     * setup runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        CustomLog.v(TAG, "onStart()");
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity != null) {
            String categoryName = "";
            if (mWallpaperCategoryContent != null) {
                if (mWallpaperCategoryContent.getCategoryName() != null)
                    categoryName = CommonUtils.convertToCamelCase(mWallpaperCategoryContent.getCategoryName());

                // A failed lookup leaves the version null, so the next onStart tries again.
                if (sAppVersion == null) {
                    try {
                        sAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                int currentTab = activity.getCurrentTab();
                // Toolbar title and layout info are set only when the activity's current tab is 0.
                if (currentTab == 0) {
                    activity.setToolBarTitle(categoryName);
                    CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getWallpaperToolbarLayout(), categoryName, "", false, "", false,true);
                }

                // An empty list triggers a layout request, whose answer comes back through
                // onLayoutDataReceived.
                if (mSampleItemList.isEmpty()) {
                    mThemeStoreDataManager.getWallpaperCategoryDetailLayout();
                }

                ActionBar ac = activity.getSupportActionBar();
                if (ac != null) {
                    ac.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.themestore_colorPrimary)));
                }
            }
        }
    }

    /**
     * A pending refresh of type 1 scrolls to the top, rebuilds the cards from the cached layout
     * and reloads content and ads. Otherwise, if the activity asks for a default ad and the
     * network is up, only the banner card is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        CustomLog.d(TAG, "onResume()");
        ThemeStoreActivity activity = (ThemeStoreActivity)getActivity();

        if (activity != null) {
            NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity, false);
           // The flag is cleared first so the reload runs once for each refresh.
           if (mRefreshType == 1) {
                mRefreshType = 0;
                // reset app bar and recycler view to top
                CustomLog.d(TAG, "In onResume: calling resetAppBarAndRecyclerViewPosition");
                resetAppBarAndRecyclerViewPosition();
                activity.mIsBannerLoaded = false;
                activity.mLoadDefaultAd = false;
                resetDataInLayout();
                // load initial content and ads
                mThemeStoreDataManager.loadInitialWallpaperContent();
                mThemeStoreDataManager.loadInitialAds(LayoutType.CATEGORY_BASED_WALLPAPERS);

            } else if (activity.mLoadDefaultAd) {
                // The banner position comes from the adapter, which looks up the banner card type.
                if (NetworkStateManager.getInstance().isNetworkConnected()) {
                    int position = mWallpaperCategoryDetailAdapter.getViewPosition(CategoryType.BANNER.getCategoryId());
                    mWallpaperCategoryDetailAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Shows the action bar, resets the app bar and scrolls the grid to its first card.
     */
    private void resetAppBarAndRecyclerViewPosition() {
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        activity.showActionBar(true);
        ViewUtils.resetAppBarPosition(activity.mCoordinatorLayout, activity.mAppBarLayout);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * A true argument hides the grid and shows the progress spinner; false shows the grid and
     * hides the spinner.
     */
    private void showDefaultView(boolean blnIsLayoutNotFound) {
        if (blnIsLayoutNotFound)
            mRecyclerView.setVisibility(View.GONE);
        else
            mRecyclerView.setVisibility(View.VISIBLE);

        showProgressBar(blnIsLayoutNotFound);
    }

    private void showProgressBar(boolean showProgress) {
        if (showProgress) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }

    }

}
