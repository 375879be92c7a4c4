/*
 * Shows theme categories in a four-column grid and keeps its card list in step with content held
 * by ThemeStoreDataManager. When a layout arrives, onLayoutDataReceived copies the layout's fixed
 * cards and one capped pass of its repeated cards into mSampleItemList, the adapter's backing
 * list. It records in mCategoryRelativeIndexMap the adapter positions of each card type, in order.
 * onContentDataReceived then calls repeatLayout to append more copies of the repeated cards until
 * the themes category has a position for each content index, resuming the pattern at
 * mRepeativeIndex. Scrolling to the last card extends the list from content already held until
 * mResultEnd is set, and network state decides whether the grid or a no-internet view is visible.
 */
package com.rallenex.themestore.ui.themes;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallenex.common.CustomLog;
import com.rallenex.common.connectivity.InternetConnectionForBSM;
import com.rallenex.common.connectivity.NetworkStateManager;
import com.rallenex.themestore.core.ThemeStoreModule;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.model.theme.ThemeCategoryContent;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.ui.CustomRecyclerView;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.utilities.CategoryTags;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.rallenex.themestore.utilities.ViewUtils;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data listeners are registered under the themes-categories layout id in onCreateView and removed
 * in onDestroyView; the network listener is added in onStart and removed in onDestroy.
 */
public class ThemeStoreCategoryFragment extends ThemeStoreBaseFragment
        implements ThemeStoreDataManager.DataListener, ThemeStoreDataManager.OnContentRefreshedListener,
        ThemeStoreCategoryAdapter.CategoryBasedThemes, NetworkStateManager.ConnectionChangedListener {

    private final String TAG = ThemeStoreCategoryFragment.class.getSimpleName();

    /**
     * Static, so the package lookup runs the first time onStart has an attached activity and then
     * not again in this process; if the lookup fails it stays null and is retried on the next
     * onStart.
     */
    private static String sAppVersion;
    private ThemeStoreDataManager mThemeStoreDataManager;
    /**
     * mSampleItemList is handed to the adapter by reference, so each add or clear here changes
     * what the grid shows once the adapter is notified; the other two hold the current layout's
     * card templates, which are always copied before being added.
     */
    private List<ThemeStoreBaseCard> mSampleItemList, mUnrepeatedCategoryLayout, mRepeatedCategoryLayout;
    private CustomRecyclerView mRecyclerView;
    private RelativeLayout mProgressBarLayout, mNoInternetLayout;
    private View mView;
    private String mLayoutId;
    private GridLayoutManager mLayoutManager;
    private ThemeStoreCategoryAdapter mThemeStoreCategoryAdapter;
    /**
     * Refreshed on every scroll event and compared with the last list position to detect that the
     * bottom of the grid is showing.
     */
    private int mLastVisibleItemPosition;
    private boolean mHideDownloadCount;
    /**
     * Holds the last type passed to onContentRefreshed; a value of 1 defers a full rebuild to the
     * next onResume, which sets it back to 0.
     */
    private int mRefreshType;
    /**
     * When true, reaching the bottom no longer pulls more content; set by onResultEnd or by a 404
     * error while content exists, and cleared by refreshes and by resetDataInLayout.
     */
    private boolean mResultEnd;
    // Map for storing View position, maintained according to category relative index (layout specific)
    private HashMap<Integer, ArrayList<Integer>> mCategoryRelativeIndexMap;
    /**
     * Index into the repeated layout of the next card repeatLayout will copy, so successive calls
     * continue the pattern rather than restart it; outside repeatLayout it goes back to 0 only on
     * a layout id change, a full reset or onDestroy.
     */
    private int mRepeativeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and map are created per fragment instance, not per view, so cards survive a
        // view recreation and onStart can skip reloading when the list already covers the
        // available content.
        mSampleItemList = new ArrayList<>();
        mCategoryRelativeIndexMap = new HashMap<>();
        mThemeStoreDataManager = ThemeStoreDataManager.getInstance(getContext().getApplicationContext(), mRxBusRelay,
                mApiManager, mAppPreferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mResultEnd = false;
        // Registration repeats on every view creation because onDestroyView removes both listeners
        // again.
        mThemeStoreDataManager.addDataListener(LayoutType.THEME_CATEGORIES.getCategoryId(), this);
        mThemeStoreDataManager.setOnContentRefreshedListener(LayoutType.THEME_CATEGORIES.getCategoryId(), this);
        // The inflated view is kept across view recreations; a View can have only one parent, so
        // it is detached from its old container before being returned again.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_theme_store, container, false);
        }
        mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.themestore_circular_progress_layout);
        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.themestore_base_recyclerview);
        mNoInternetLayout = (RelativeLayout) mView.findViewById(R.id.no_internet_theme_layout);

        Button mTryAgain = (Button) mNoInternetLayout.findViewById(R.id.no_internet_try_again);
        // Forces a fresh connectivity check and shows a toast only when that check still reports
        // no network.
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity, true);
                    if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                        CommonUtils.showLongToast(activity, getResources().getString(R.string.no_connection_prompt_enable));
                    }
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        // Four spans per row; the lookup below maps each card's width onto them.
        mLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        mLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            if (position < mSampleItemList.size()) {
                                // A card three spans wide is widened to the full row of four;
                                // other widths are used as they are, so spanX 2 fills half a row
                                // and 1 a quarter.
                                return mSampleItemList.get(position).getSpanX() == 3 ? 4 :
                                        mSampleItemList.get(position).getSpanX();
                            }
                        } catch (Exception e) {
                            CustomLog.e(TAG, "error while getting SpanSize, position is " +
                                    position + "\n error is " + e.toString());
                        }
                        // Positions past the end of the list, or a card that throws, fall back to
                        // half a row.
                        return 2;
                    }
                }
        );
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Clearing first keeps a reused RecyclerView from collecting an extra scroll listener on
        // each view creation.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Only a downward scroll that shows the very last card can page, and only until
                // the end of results has been reported.
                if (dy > 0) {
                    if (!mResultEnd && mLastVisibleItemPosition == mSampleItemList.size() - 1) {
                        int relativeIndex = ViewUtils.getLastContentPositionRelativeIndex(mSampleItemList);
                        // A relative index of -1 skips paging, as does a missing content model at
                        // that index.
                        if (relativeIndex != -1) {
                            ThemeCategoryContent model = (ThemeCategoryContent) mThemeStoreDataManager
                                    .getContentData(LayoutType.THEME_CATEGORIES, CategoryType.THEMES_CATEGORIES, relativeIndex);
                            if (model != null) {
                                // Extends only with content the manager already holds: with 10
                                // items available and the last card at relative index 5, positions
                                // for indices 6 through 9 are requested.
                                if (mThemeStoreDataManager.getAvailableContentSize(CategoryType.THEMES_CATEGORIES) - 1 > relativeIndex) {
                                    onContentDataReceived(relativeIndex + 1, mThemeStoreDataManager
                                            .getAvailableContentSize(CategoryType.THEMES_CATEGORIES) - 1, CategoryType.THEMES_CATEGORIES.getCategoryId());
                                }
                            }
                        }
                    }
                }
            }
        });
        // The adapter gets this fragment as its CategoryBasedThemes callback and the same list
        // instance that the layout and repeat code mutate.
        mThemeStoreCategoryAdapter = new ThemeStoreCategoryAdapter(getContext(), this, mSampleItemList, mThemeStoreDataManager, mAppPreferences);
        mRecyclerView.setAdapter(mThemeStoreCategoryAdapter);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.v(TAG, "onDestroy()");
        // Adapter, list and map are released here rather than in onDestroyView because they
        // outlive view recreation; a posted redraw that runs after this finds the adapter null and
        // does nothing.
        if (mThemeStoreCategoryAdapter != null) {
            mThemeStoreCategoryAdapter = null;
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.invalidate();
            mRecyclerView = null;
        }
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
        // Pairs with the addListener call made in onStart.
        NetworkStateManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CustomLog.d(TAG, "onDestroyView()");
        ((ThemeStoreActivity) getActivity()).mIsBannerLoaded = false;
        ((ThemeStoreActivity) getActivity()).mLoadDefaultAd = false;
        // Undoes the per-view registration made in onCreateView.
        if (mThemeStoreDataManager != null) {
            mThemeStoreDataManager.removeDataListener(LayoutType.THEME_CATEGORIES.getCategoryId());
            mThemeStoreDataManager.removeOnContentRefreshedListener(LayoutType.THEME_CATEGORIES.getCategoryId());
        }
    }

    /**
     * Sets up the toolbar for the store's home screen, then either shows the offline state or
     * loads content when the card list is shorter than the content held.
     */
    @Override
    public void onStart() {
        super.onStart();
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity != null) {
            if (sAppVersion == null) {
                try {
                    sAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
                }
            }
            activity.showHomeButton(false, false);
            activity.setToolBarTitle(getResources().getString(R.string.toolbar_title_themestore));
            activity.setToolbarFreeText(null);
            activity.setThemeAppliedDate(null);
            CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getThemeToolbarLayout(),
                    getString(R.string.toolbar_title_themestore), "", false, "", false, false);
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.themestore_colorPrimary)));
            }
            // Once registered, onConnectionChanged reloads content and ads whenever a connection
            // appears.
            NetworkStateManager.getInstance().addListener(this);

            // Offline goes to showDefaultView(true), which itself chooses between the no-internet
            // view and, under battery saving with Wi-Fi or data on, the grid plus a load.
            if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                showDefaultView(true);
            } else {
                showDefaultView(false);
                // The spinner stays visible until onContentDataReceived hides it.
                showProgressBar(true);
                int size = mThemeStoreDataManager.getAvailableContentSize(CategoryType.THEMES_CATEGORIES);
                // Loads only when the list holds fewer cards than there are content items, for
                // example 8 cards for 12 items; otherwise the existing list is shown as it is.
                if (mSampleItemList.isEmpty() || mSampleItemList.size() < size) {
                    mThemeStoreDataManager.loadInitialThemeCategoryContent();
                } else
                    showProgressBar(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomLog.d(TAG, "onResume()");
        Activity activity = getActivity();
        if (activity != null)
            NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity, false);

        // A type 1 refresh seen by onContentRefreshed is applied here: the list is rebuilt from
        // the cached layout, and content and ads are requested again.
        if (mRefreshType == 1) {
            mRefreshType = 0;
            CustomLog.d(TAG, "In onResume: calling resetAppBarAndRecyclerViewPosition");
            resetAppBarAndRecyclerViewPosition();
            ((ThemeStoreActivity) getActivity()).mIsBannerLoaded = false;
            ((ThemeStoreActivity) getActivity()).mLoadDefaultAd = false;
            resetDataInLayout();
            mThemeStoreDataManager.loadInitialThemeCategoryContent();
            mThemeStoreDataManager.loadInitialAds(LayoutType.THEME_CATEGORIES);
        } else if (((ThemeStoreActivity) getActivity()).mLoadDefaultAd && NetworkStateManager.getInstance().isNetworkConnected()) {
            // Reached with no pending refresh when the activity flags a default ad and the network
            // is up; only the banner row is redrawn.
            int bannerPos = mThemeStoreCategoryAdapter.getViewPosition(CategoryType.BANNER.getCategoryId());
            mThemeStoreCategoryAdapter.notifyItemChanged(bannerPos);
        }
    }

    @Override
    public void onContentDataReceived(List<Integer> list, int id) {
    }

    @Override
    public void onContentDataReceived(int start, int end, int catId) {
        // The map is keyed by card item type, so an id that has no laid-out cards is only logged.
        ArrayList<Integer> mRelativeIndices = mCategoryRelativeIndexMap.get(catId);
        if (mRelativeIndices == null) {
            CustomLog.i(TAG, "onContentDataReceived(): unexpected categoryId = [" + catId + "]!");
        } else if (catId == CategoryType.THEMES_CATEGORIES.getCategoryId()) {
            CustomLog.d(TAG, "onContentDataReceived: news start : " + start + ", end : " + end);
            // A range starting at 0 covers the content from the beginning, so every themes card
            // loses its loading-completed flag before the redraw.
            if (start == 0) {
                for (int i = start; i < mSampleItemList.size(); i++) {
                    if (mSampleItemList.get(i).getItemType() == catId) {
                        mSampleItemList.get(i).setLoadingCompleted(false);
                    }
                }
            }
            int availableRelativeIndex = mRelativeIndices.size(); // Positions already laid out for this category
            if (availableRelativeIndex < end + 1) { // not enough positions yet, repeat the layout to cover end
                // With 4 themes positions and end 9, repeatLayout adds positions for relative
                // indices 4 through 9.
                repeatLayout(availableRelativeIndex, end + 1, catId);
            }
            showDefaultView(false);
            showProgressBar(false);
            // Posted rather than immediate because this method can run from inside onScrolled.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onThemeDetailsItemReceived(ThemeDetailItem item) {
        CustomLog.v(TAG, "Theme detail data received");
    }

    /**
     * Type 2 resets scroll, banner flags and paging at once and redraws; type 1 only resets paging
     * and banner flags and leaves the rebuild to onResume through mRefreshType; other types are
     * just stored.
     */
    @Override
    public void onContentRefreshed(int refreshType) {
        if (getActivity() != null) {
            mRefreshType = refreshType;
            if (refreshType == 2) {
                resetAppBarAndRecyclerViewPosition();
                ((ThemeStoreActivity) getActivity()).mIsBannerLoaded = false;
                ((ThemeStoreActivity) getActivity()).mLoadDefaultAd = false;
                mResultEnd = false;
                notifyDataSetChanged();
            } else if (refreshType == 1) {
                mResultEnd = false;
                ((ThemeStoreActivity) getActivity()).mIsBannerLoaded = false;
                ((ThemeStoreActivity) getActivity()).mLoadDefaultAd = false;
            }
        }
    }

    @Override
    public void onLayoutDataReceived(LayoutItem layoutModel) {

    }

    /**
     * Builds the card list for a themes-category layout and then maps available content onto it
     * through onContentDataReceived; layouts for other category ids are ignored.
     */
    @Override
    public void onLayoutDataReceived(LayoutItem layoutModel, int catId) {
        CustomLog.v(TAG, "layout data received");
        if (LayoutType.THEME_CATEGORIES.getCategoryId() == catId) {
            // A different layout id discards the old cards and restarts the repeated pattern; an
            // unchanged or null id keeps them.
            if (layoutModel.getLayoutId() != null && !layoutModel.getLayoutId().equals(mLayoutId)) {
                mSampleItemList.clear();
                mRepeativeIndex = 0;
                mLayoutId = layoutModel.getLayoutId();
            }
            if (layoutModel != null) {
                mHideDownloadCount = layoutModel.isHideDownloadCount();
            }
            int availableCount = mThemeStoreDataManager.getAvailableContentSize(CategoryType.THEMES_CATEGORIES), themreRepeatedCount = 0;
            // An existing list with at least as many cards as content items is kept and the method
            // returns before the map and timestamp work; a shorter list is rebuilt from scratch.
            if (mSampleItemList.size() > 0) {
                if (mSampleItemList.size() >= availableCount) {
                    return;
                } else mSampleItemList.clear();
            }
            mUnrepeatedCategoryLayout = layoutModel.getUnRepeatedList();
            mRepeatedCategoryLayout = layoutModel.getRepeatedList();
            for (ThemeStoreBaseCard item : mUnrepeatedCategoryLayout) {
                ThemeStoreBaseCard themeStoreBaseCard = new ThemeStoreBaseCard(item);
                themeStoreBaseCard.setHideDownloadCount(mHideDownloadCount);
                mSampleItemList.add(themeStoreBaseCard);
            }
            // Counts the themes cards in one pass of the repeated layout.
            for (ThemeStoreBaseCard item : mRepeatedCategoryLayout) {
                if (item.getItemType() == CategoryType.THEMES_CATEGORIES.getCategoryId()) {
                    themreRepeatedCount++;
                }
            }
            // One pass is capped by the content count: with 5 themes cards per pass, 3 available
            // items give 3, 8 give 5, and 0 gives 0.
            int addLayoutCount;
            if (availableCount > 0 && availableCount < themreRepeatedCount) {
                addLayoutCount = availableCount;
            } else if (availableCount >= themreRepeatedCount) {
                addLayoutCount = themreRepeatedCount;
            } else {
                addLayoutCount = 0;
            }
            int localCount = 0;
            // A whole pass is copied when the cap equals the count, which includes a pass with no
            // themes cards; otherwise the first addLayoutCount cards are copied counting cards of
            // every type, so repeated cards [A, T, T] with 1 available item add only A.
            for (ThemeStoreBaseCard item : mRepeatedCategoryLayout) {
                if (addLayoutCount >= themreRepeatedCount) {
                    ThemeStoreBaseCard themeStoreBaseCard = new ThemeStoreBaseCard(item);
                    themeStoreBaseCard.setHideDownloadCount(mHideDownloadCount);
                    mSampleItemList.add(themeStoreBaseCard);
                } else {
                    if (localCount < addLayoutCount) {
                        ThemeStoreBaseCard themeStoreBaseCard = new ThemeStoreBaseCard(item);
                        themeStoreBaseCard.setHideDownloadCount(mHideDownloadCount);
                        mSampleItemList.add(themeStoreBaseCard);
                    } else {
                        // Index hit.
                        break;
                    }
                    localCount++;
                }
            }
            // Positions are recomputed from the rebuilt list; with no content yet, an empty themes
            // entry goes in first so later content callbacks find the category instead of logging
            // it as unexpected.
            mCategoryRelativeIndexMap.clear();
            if (availableCount == 0) {
                mCategoryRelativeIndexMap.put(CategoryType.THEMES_CATEGORIES.getCategoryId(), new ArrayList<>());
            }
            if (!((ThemeStoreActivity) getActivity()).isItemsAvailable()) {
                ((ThemeStoreActivity) getActivity()).setItemsAvailable(true);
            }
            // Normalize the categoryId and relative indices linking.
            int adapterLocalSize = mSampleItemList.size();
            // A card's relative index is its order among cards of the same type: types [B, T, X,
            // T] map B to [0], T to [1, 3] and X to [2], and the card at position 3 gets relative
            // index 1.
            for (int i = 0; i < adapterLocalSize; i++) {
                ArrayList<Integer> relativeIndices = mCategoryRelativeIndexMap.get(mSampleItemList.get(i).getItemType());
                if (relativeIndices == null) {
                    ArrayList<Integer> mIndexList = new ArrayList<>();
                    mIndexList.add(i);//first relative index
                    mSampleItemList.get(i).setRelativeIndex(0);
                    mCategoryRelativeIndexMap.put(mSampleItemList.get(i).getItemType(), mIndexList);
                } else {
                    relativeIndices.add(i);
                    mSampleItemList.get(i).setRelativeIndex(relativeIndices.size() - 1);
                }
            }
            // The spinner shown here is hidden by onContentDataReceived, which runs below only
            // when content is available.
            if (mSampleItemList.size() > 0 && mThemeStoreCategoryAdapter != null) {
                showProgressBar(true);
                showDefaultView(false);
                mThemeStoreCategoryAdapter.notifyDataSetChanged();
            } else {
                showDefaultView(true);
            }
            if (availableCount > 0) {
                // Content already held is mapped straight away: 7 available items request
                // positions for relative indices 0 through 6.
                onContentDataReceived(0, availableCount - 1, CategoryType.THEMES_CATEGORIES.getCategoryId());
            }
            long layoutReceivedTimeStamp = mAppPreferences.getLayoutReceivedTimestamp();
            if (layoutReceivedTimeStamp != 0) {
                // Whole days since the stored time, by integer division of milliseconds: 36 hours
                // give 1 and refresh the timestamp, 23 hours give 0 and leave it; a stored 0
                // always refreshes it.
                long days = (System.currentTimeMillis() - layoutReceivedTimeStamp) / (1000 * 60 * 60 * 24);
                if (days >= 1) {
                    fireLayoutReceivedEvent(layoutModel.getCategoryId());
                }
            } else {
                fireLayoutReceivedEvent(layoutModel.getCategoryId());
            }
        }
    }

    /**
     * Stores the current time as the layout-received timestamp that onLayoutDataReceived compares
     * against.
     */
    private void fireLayoutReceivedEvent(int categoryId) {
        mAppPreferences.setLayoutReceivedTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onThemesCategoryItemReceived(ThemeCategoryItems item) {
        CustomLog.v(TAG, "ThemesCategoryItems received");
    }

    @Override
    public void onThemesItemReceived(ThemeItems items) {
        CustomLog.v(TAG, "ThemesItems received");
    }

    @Override
    public void onAdsReceived(int categoryId, int type, String version) {

    }

    @Override
    public void onAdsError(int type, int errorCode, int errorType) {

    }

    /**
     * The second argument is matched against category ids and the third against values such as 404
     * or 600 and above, whatever their names say.
     */
    @Override
    public void onError(int type, int errorCode, int errorType) {
        CustomLog.v(TAG, "onError: errorType : " + type + "categoryId : " + errorCode + " errorCode : " + errorType);
        if (CategoryType.THEMES_CATEGORIES.getCategoryId() == errorCode) {
            int size = mThemeStoreDataManager.getAvailableContentSize(CategoryType.THEMES_CATEGORIES);
            // With no content held the failure is shown as a toast; with content already present,
            // only a 404 ends paging.
            if (size == 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    CommonUtils.showLongToast(activity, activity.getResources().getString(R.string.ts_unable_to_reach_server));
                }
                if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                    showProgressBar(false);
                }
            } else {
                if (errorType == 404) {
                    mResultEnd = true;
                }
            }
        } else if (type == 1) {
            // For type 1 on the themes-categories layout id, only an errorType of 600 or more is
            // reported to the user.
            if (errorCode == LayoutType.THEME_CATEGORIES.getCategoryId()) {
                if (errorType >= 600) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        CommonUtils.showLongToast(activity, activity.getResources().getString(R.string.ts_unable_to_reach_server));
                    }
                    if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                        showProgressBar(false);
                    }
                }
            }
        }
    }

    @Override
    public void onResultEnd(int categoryId) {
        CustomLog.v(TAG, "onResultEnd: " + CategoryType.getFromId(categoryId));
        if (CategoryType.THEMES_CATEGORIES.getCategoryId() == categoryId) {
            mResultEnd = true;
        }
    }

    @Override
    public void onConnectionChanged(boolean isNetworkConnected) {
        if (isNetworkConnected && getContext() != null) {
            mThemeStoreDataManager.loadInitialThemeCategoryContent();
            mThemeStoreDataManager.loadInitialAds(LayoutType.THEME_CATEGORIES);
            showDefaultView(true);
        }
    }

    /**
     * true picks the view the network calls for: outside battery-save mode a failed forced check
     * shows the no-internet view; otherwise Wi-Fi or data being on shows the grid and requests
     * content and ads, and being off shows the no-internet view. false always shows the grid.
     */
    private void showDefaultView(boolean showOrNot) {
        if (showOrNot) {
            if (!NetworkStateManager.getInstance().isBatterySaveMode() && !NetworkStateManager.getInstance().isNetworkConnectedForceCheck()) {
                showProgressBar(false);
                mRecyclerView.setVisibility(View.GONE);
                mNoInternetLayout.setVisibility(View.VISIBLE);
            } else {
                if (InternetConnectionForBSM.getInstance().isWiFiOrDataTurnedOn(getContext().getApplicationContext())) {
                    mNoInternetLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mThemeStoreDataManager.loadInitialThemeCategoryContent();
                    mThemeStoreDataManager.loadInitialAds(LayoutType.THEME_CATEGORIES);
                } else {
                    mNoInternetLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            mNoInternetLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showProgressBar(boolean showProgress) {
        if (showProgress) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing here; data listeners are registered in onCreateView and removed in
     * onDestroyView.
     */
    @Override
    protected void setDataListener() {
    }

    @Override
    protected void removeDataListener() {
    }

    /**
     * Adapter callback for a tapped category: when nested in a ThemeStoreFragment, the activity's
     * detail fragment is initialised with the item and shown in the parent's frame under the
     * THEME_DETAIL tag; otherwise nothing happens.
     */
    @Override
    public void getCategoryBasedThemes(ThemeCategoryContent item) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof ThemeStoreFragment) {
            ThemeStoreCategoryDetailFragment themeStoreCategoryDetailView =
                    ((ThemeStoreActivity) getActivity()).getThemeCategoryDetailFragment();
            themeStoreCategoryDetailView.init(item);
            ThemeStoreFragment themeStoreFragment = (ThemeStoreFragment) parentFragment;
            if (themeStoreFragment != null) {
                themeStoreFragment.inflateFragment(themeStoreFragment.getFrameLayoutId(), themeStoreCategoryDetailView, CategoryTags.THEME_DETAIL.toString());
            }
        }
    }

    // Reset AppBar and RecyclerView position to original state for performing refresh
    private void resetAppBarAndRecyclerViewPosition() {
        ((ThemeStoreActivity) getActivity()).showActionBar(true);
        // Scrolling to the top after restoring the app bar puts the grid back at its start before
        // a refresh redraws it.
        ViewUtils.resetAppBarPosition(((ThemeStoreActivity) getActivity()).mCoordinatorLayout, ((ThemeStoreActivity) getActivity()).mAppBarLayout);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Reset local data when full refresh performed
     */
    private void resetDataInLayout() {
        // Without a cached layout nothing is reset; with one, the list is emptied so
        // onLayoutDataReceived rebuilds it instead of returning early for already having enough
        // cards.
        LayoutItem layoutItemModel = mThemeStoreDataManager.getLayout(LayoutType.THEME_CATEGORIES);
        if (layoutItemModel != null) {
            mSampleItemList.clear();
            mRepeativeIndex = 0;
            mResultEnd = false;
            onLayoutDataReceived(layoutItemModel, LayoutType.THEME_CATEGORIES.getCategoryId());
        }
    }

    /**
     * Appends copies of repeated cards in layout order, starting at mRepeativeIndex, until themes
     * cards exist for relative indices l up to n minus one; cards of other types met on the way
     * are appended and indexed too, and cards of type -1 are skipped.
     */
    private void repeatLayout(int l, int n, int categoryId) {
        CustomLog.d(TAG, "repeatLayout() called with: start = [" + l + "], n = [" + n + "], categoryId = [" + categoryId + "]");
        // Without any card of this category, no pass could raise i, so the loop below could not
        // reach n.
        if (!hasCardOfCategory(mRepeatedCategoryLayout, categoryId)) {
            return;
        }
        // Example: repeated [T, A, T], l = 2, n = 4 and mRepeativeIndex 0 append T, A, T, give the
        // two T cards relative indices 2 and 3, and leave mRepeativeIndex at 0.
        int i = l; // i is relative index.
        while (true) {
            if (i >= n) {
                break;
            } else {
                boolean breakLoop = false;
                // Scans from where the last call stopped to the end of the pass; mRepeativeIndex
                // moves in step with j and wraps to 0 after the last card.
                for (int j = mRepeativeIndex; j < mRepeatedCategoryLayout.size(); j++) {
                    ThemeStoreBaseCard themeStoreBaseCard = mRepeatedCategoryLayout.get(j);
                    if (categoryId == themeStoreBaseCard.getItemType()) {
                        // n is noticed at the next themes card, so the other-type cards before it
                        // are already appended and mRepeativeIndex stays on this card for the next
                        // call.
                        if (i == n) { // requested relative index reached
                            breakLoop = true;
                            break;
                        } else {
                            i++;
                            ArrayList<Integer> relativeIndices = mCategoryRelativeIndexMap.get(themeStoreBaseCard.getItemType());
                            if (relativeIndices != null) {
                                // The new card's position is the list size before adding, and its
                                // relative index is its place in the category's position list.
                                relativeIndices.add(mSampleItemList.size());
                                ThemeStoreBaseCard themeStoreBaseCard2 = new ThemeStoreBaseCard(themeStoreBaseCard);
                                themeStoreBaseCard2.setHideDownloadCount(mHideDownloadCount);
                                themeStoreBaseCard2.setRelativeIndex(relativeIndices.size() - 1);
                                mSampleItemList.add(themeStoreBaseCard2);
                            }
                            if (mRepeativeIndex == mRepeatedCategoryLayout.size() - 1) {
                                mRepeativeIndex = 0;
                            } else {
                                mRepeativeIndex++;
                            }
                        }
                    } else if (themeStoreBaseCard.getItemType() != -1) {
                        ArrayList<Integer> relativeIndices = mCategoryRelativeIndexMap.get(themeStoreBaseCard.getItemType());
                        if (relativeIndices == null) {
                            relativeIndices = new ArrayList<>();
                            mCategoryRelativeIndexMap.put(themeStoreBaseCard.getItemType(), relativeIndices);
                        }
                        relativeIndices.add(mSampleItemList.size());
                        ThemeStoreBaseCard themeStoreBaseCard2 = new ThemeStoreBaseCard(themeStoreBaseCard);
                        themeStoreBaseCard2.setHideDownloadCount(mHideDownloadCount);
                        themeStoreBaseCard2.setRelativeIndex(relativeIndices.size() - 1);
                        mSampleItemList.add(themeStoreBaseCard2);
                        if (mRepeativeIndex == mRepeatedCategoryLayout.size() - 1) {
                            mRepeativeIndex = 0;
                        } else {
                            mRepeativeIndex++;
                        }
                    } else if (mRepeativeIndex == mRepeatedCategoryLayout.size() - 1) {
                        // a skipped card still moves the repeat position
                        mRepeativeIndex = 0;
                    } else {
                        mRepeativeIndex++;
                    }
                }
                // Run another pass over the repeated layout until the requested index is reached
                if (!breakLoop && mRepeativeIndex < mRepeatedCategoryLayout.size()) {
                    continue;
                }
                // Reached once n was hit at a themes card, ending the call.
                break;
            }
        }
    }

    /**
     * Posts the adapter notification to the RecyclerView's queue so it runs after the current
     * scroll or layout pass, since callers include onScrolled; the runnable rechecks the adapter
     * because onDestroy may have cleared it by then.
     */
    private void notifyDataSetChanged() {
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mThemeStoreCategoryAdapter != null) {
                        mThemeStoreCategoryAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
