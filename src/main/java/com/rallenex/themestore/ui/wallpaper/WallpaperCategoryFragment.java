/*
 * Shows the theme store's wallpaper categories in a four-column grid, building cards from a server
 * layout made of a fixed head list and a repeating pattern, and adding cards as category content
 * arrives. onLayoutDataReceived copies the head cards and as much of the pattern as the available
 * content can fill, records each card's position by item type, then calls onContentDataReceived.
 * That method uses repeatLayout to keep cycling through the pattern from a saved cursor until
 * there is a wallpaper-category card for every content item. Scrolling to the last card extends
 * the list the same way until results end. Lifecycle callbacks register with the data manager and
 * network state manager, switch between the list, the progress panel and the no-internet panel,
 * and pass a chosen category on to a detail fragment in the parent.
 */
package com.rallenex.themestore.ui.wallpaper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryContent;
import com.rallenex.themestore.ui.CustomRecyclerView;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.ui.themes.ThemeStoreActivity;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.rallenex.themestore.utilities.ViewUtils;
import com.rallenex.themestore.utilities.WallpaperCategoryTags;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WallpaperCategoryFragment extends ThemeStoreBaseFragment
        implements NetworkStateManager.ConnectionChangedListener, ThemeStoreDataManager.DataListener,
        ThemeStoreDataManager.OnContentRefreshedListener, WallpaperCategoryAdapter.CategoryBasedWallpapers {

    private final String TAG = WallpaperCategoryFragment.class.getSimpleName();

    private View mView;
    /**
     * Refresh type from onContentRefreshed. Type 1 is kept here for onResume to act on, which then
     * resets it to 0.
     */
    private int mRefreshType;
    private WallpaperCategoryAdapter mWallpaperCategoryAdapter;
    private GridLayoutManager mLayoutManager;
    private ThemeStoreDataManager mThemeStoreDataManager;
    /**
     * Cards actually shown, in grid order, each a copy of a layout card. This list is handed to
     * the adapter and read by the span lookup, so any change to it is followed by an adapter
     * notification.
     */
    private List<ThemeStoreBaseCard> mSampleItemList;
    private List<ThemeStoreBaseCard> mUnrepeatedCategoryLayout;
    /**
     * Pattern that repeatLayout cycles through; its wallpaper-category cards are the slots that
     * content items fill.
     */
    private List<ThemeStoreBaseCard> mRepeatedCategoryLayout;
    /**
     * Id of the layout the list was built from; a layout with a different id clears the list and
     * the cursor.
     */
    private String mLayoutId;
    /**
     * Taken from the layout item and stamped onto every card copy.
     */
    private boolean mHideDownloadCount;
    /**
     * Cursor into mRepeatedCategoryLayout where the next repeatLayout call resumes. It wraps from
     * the last index to 0, and is reset to 0 whenever the list is rebuilt from scratch.
     */
    private int mRepeativeIndex = 0;
    /**
     * Set when no further content is reported (onResultEnd or a 404). While true, scrolling to the
     * bottom no longer extends the list.
     */
    private boolean mResultEnd;
    /**
     * Static, so it is looked up only while still null and is shared by every instance.
     */
    private static String sAppVersion;
    private RelativeLayout mProgressBarLayout;
    private CustomRecyclerView mRecyclerView;
    private RelativeLayout mNoInternetLayout;
    /**
     * Maps an item type to the positions in mSampleItemList of the cards of that type, in order; a
     * card's relative index is its place in that list. Example: types [5, W, 5, W] give {5: [0,
     * 2], W: [1, 3]} and relative indices 0, 0, 1, 1.
     */
    private HashMap<Integer, ArrayList<Integer>> mCategoryRelativeIndexMap;
    private int mLastVisibleItemPosition;

    /**
     * Records the current time as the layout-received timestamp, which onLayoutDataReceived reads
     * to decide when to record it again.
     */
    private void fireLayoutReceivedEvent(int categoryId) {
        mAppPreferences.setLayoutReceivedTimestamp(System.currentTimeMillis());
    }

    @Override
    protected void setDataListener() {
        // Not implemented
    }

    @Override
    protected void removeDataListener() {

    }

    private void notifyDataSetChanged() {
        if (mRecyclerView != null) {
            // Posting defers the refresh to the view's message queue, so it runs on the UI thread
            // after the current call returns. The null check inside covers onDestroy clearing the
            // adapter in the meantime.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWallpaperCategoryAdapter != null) {
                        mWallpaperCategoryAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onContentDataReceived(int start, int end, final int categoryId) {
        // Only item types already indexed by onLayoutDataReceived are handled. The
        // wallpaper-category key is seeded there with an empty list when no content is available,
        // so that case still passes this check.
        ArrayList<Integer> relativeIndexList = mCategoryRelativeIndexMap.get(categoryId);
        if (relativeIndexList == null) {
            CustomLog.i(TAG, "onContentDataReceived(): unexpected categoryId = [" + categoryId + "]!");
        } else if (categoryId == CategoryType.WALLPAPER_CATEGORIES.getCategoryId()) {
            CustomLog.d(TAG, "onContentDataReceived: news start : " + start + ", end : " + end);
            // A call starting at 0 is a fresh load, so the loading flag of every
            // wallpaper-category card is cleared.
            if (start == 0) {
                for (int i = 0; i < mSampleItemList.size(); i++) {
                    if (mSampleItemList.get(i).getItemType() == categoryId) {
                        mSampleItemList.get(i).setLoadingCompleted(false);
                    }
                }
            }
            // end is a relative index, so end + 1 wallpaper cards are needed and only the
            // shortfall is appended. Example: 3 indexed cards and content 0..4 give
            // repeatLayout(3, 5), which adds two more.
            int prevRelativeSize = relativeIndexList.size();
            if (prevRelativeSize < end + 1) {
                repeatLayout(prevRelativeSize, end + 1, categoryId);
            }
            // Content has arrived, so the list is shown and the spinner left over from
            // onLayoutDataReceived is hidden.
            showDefaultView(false);
            showProgressBar(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAdsReceived(int adType, int categoryId, String source) {
        // Not implemented
    }

    @Override
    public void onAdsError(int adType, int categoryId, int errorCode) {
        // Not implemented
    }

    @Override
    public void onContentDataReceived(List<Integer> categoryId, int relative_index) {
        // Not implemented
    }

    /**
     * Appends copies of pattern cards, starting at mRepeativeIndex and wrapping, until end - start
     * more cards of categoryId are added. Other cards met on the way are appended too, and each
     * appended card's position and relative index are recorded. Example: pattern [W, B, W, W],
     * cursor 0, repeatLayout(3, 5) appends W, B, W, then stops at the last W with the cursor left
     * at 3.
     */
    private void repeatLayout(final int start, final int end, final int categoryId) {
        CustomLog.d(TAG, "repeatLayout() called with: start = [" + start + "], n = [" + end + "], categoryId = [" + categoryId + "]");
        // This check keeps the loop below finite: if the pattern had no card of categoryId,
        // startIndex would never advance toward end.
        if (!hasCardOfCategory(mRepeatedCategoryLayout, categoryId)) {
            return;
        }
        int startIndex = start;
        // The for index and the cursor advance together. When the cursor wraps to 0, the for loop
        // runs off the end of the pattern and the while restarts it from the top, unless the quota
        // has been met.
        while (startIndex < end && mRepeativeIndex < mRepeatedCategoryLayout.size()) {
            for (int i = mRepeativeIndex; i < mRepeatedCategoryLayout.size(); i++) {
                ThemeStoreBaseCard layoutCard = mRepeatedCategoryLayout.get(i);
                if (categoryId == layoutCard.getItemType()) {
                    // Once the quota is met, the method returns at the next card of this category,
                    // leaving the cursor on it so the next call begins there.
                    if (startIndex != end) {
                        startIndex++;
                        // The key is categoryId, so this is the same list onContentDataReceived
                        // has already found present.
                        ArrayList<Integer> relativeIndexList = mCategoryRelativeIndexMap.get(layoutCard.getItemType());
                        if (relativeIndexList != null) {
                            relativeIndexList.add(mSampleItemList.size());
                            ThemeStoreBaseCard card = new ThemeStoreBaseCard(layoutCard);
                            card.setHideDownloadCount(mHideDownloadCount);
                            card.setRelativeIndex(relativeIndexList.size() - 1);
                            mSampleItemList.add(card);
                        }
                        if (mRepeativeIndex == mRepeatedCategoryLayout.size() - 1) {
                            mRepeativeIndex = 0;
                        } else {
                            mRepeativeIndex++;
                        }
                        continue;
                    }
                    return;
                }
                // Cards of other item types are copied along so the layout pattern between
                // wallpaper-category cards is kept. Item type -1 is skipped but still advances the
                // cursor.
                if (layoutCard.getItemType() != -1) {
                    // An item type seen for the first time gets its own position list here.
                    ArrayList<Integer> relativeIndexList = mCategoryRelativeIndexMap.get(layoutCard.getItemType());
                    if (relativeIndexList == null) {
                        relativeIndexList = new ArrayList<>();
                        mCategoryRelativeIndexMap.put(layoutCard.getItemType(), relativeIndexList);
                    }
                    relativeIndexList.add(mSampleItemList.size());
                    ThemeStoreBaseCard card = new ThemeStoreBaseCard(layoutCard);
                    card.setHideDownloadCount(mHideDownloadCount);
                    card.setRelativeIndex(relativeIndexList.size() - 1);
                    mSampleItemList.add(card);
                }
                if (mRepeativeIndex == mRepeatedCategoryLayout.size() - 1) {
                    mRepeativeIndex = 0;
                } else {
                    mRepeativeIndex++;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts with paging enabled again.
        mResultEnd = false;
        // Both listeners are added on every view creation and removed in onDestroyView, so
        // callbacks arrive only while a view exists.
        mThemeStoreDataManager.addDataListener(
                LayoutType.WALLPAPER_CATEGORIES.getCategoryId(), this);
        mThemeStoreDataManager.setOnContentRefreshedListener(
                LayoutType.WALLPAPER_CATEGORIES.getCategoryId(), this);

        // The inflated view is kept for the fragment's lifetime. When it is recreated, the view is
        // detached from its old parent before being returned, because a view can have only one
        // parent.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_popular_wallpaper, container, false);
        }
        mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.wallpaper_circular_progress_layout);
        mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.wallpaper_base_recyclerview);
        mNoInternetLayout = (RelativeLayout) mView.findViewById(R.id.no_internet_theme_layout);
        Button tryAgainButton = (Button) (mNoInternetLayout.findViewById(R.id.no_internet_try_again));
        // Try again forces a fresh network check and shows a toast if the device is still offline.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity,
                            true);
                    if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                        CommonUtils.showLongToast(activity,
                                getResources().getString(R.string.no_connection_prompt_enable));
                    }
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Each card sets its own width: spanX 3 is widened to all 4 columns, and other
                    // values are used as given. Positions past the end of the list, or any failed
                    // lookup, fall back to 2 columns, which is half a row.
                    if (position < mSampleItemList.size()) {
                        return mSampleItemList.get(position).getSpanX() == 3 ? 4 : mSampleItemList.get(position).getSpanX();
                    }
                } catch (Exception e) {
                    CustomLog.e(TAG, "error while getting SpanSize, position is " + position + "\n error is " + e.toString());
                }
                return 2;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Clearing first keeps a reused RecyclerView from stacking a second scroll listener.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Paging runs only on a downward scroll that brings the very last card into view.
                if (dy > 0) {
                    if (!mResultEnd && mLastVisibleItemPosition == mSampleItemList.size() - 1) {
                        int lastRelativeIndex = ViewUtils.getLastContentPositionRelativeIndex(mSampleItemList);
                        if (lastRelativeIndex != -1) {
                            WallpaperCategoryContent categoryContent = (WallpaperCategoryContent) mThemeStoreDataManager.
                                    getContentData(LayoutType.WALLPAPER_CATEGORIES, CategoryType.WALLPAPER_CATEGORIES, lastRelativeIndex);
                            // The list is extended only once content exists for the last card
                            // shown.
                            if (categoryContent != null) {
                                // availableCount is the last valid relative index. Example: with
                                // 12 items held and relative index 7 last shown, this calls
                                // onContentDataReceived(8, 11), adding four wallpaper cards.
                                int availableCount = mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPER_CATEGORIES) - 1;
                                if (availableCount > lastRelativeIndex) {
                                    onContentDataReceived(lastRelativeIndex + 1, mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPER_CATEGORIES) - 1, CategoryType.WALLPAPER_CATEGORIES.getCategoryId());
                                }
                            }
                        }
                    }
                }
            }
        });
        mWallpaperCategoryAdapter = new WallpaperCategoryAdapter(getContext(), this, mSampleItemList, mThemeStoreDataManager, mAppPreferences);
        mRecyclerView.setAdapter(mWallpaperCategoryAdapter);
        ((ThemeStoreActivity) getActivity()).showHomeButton(false, false);
        ((ThemeStoreActivity) getActivity()).setToolBarTitle(getResources().getString(R.string.toolbar_title_themestore));
        ((ThemeStoreActivity) getActivity()).setToolbarFreeText(null);
        ((ThemeStoreActivity) getActivity()).setThemeAppliedDate(null);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and not in onCreateView, so the cards and the index survive view recreation
        // for as long as the fragment lives.
        mSampleItemList = new ArrayList<>();
        mCategoryRelativeIndexMap = new HashMap<>();
        mThemeStoreDataManager = ThemeStoreDataManager.getInstance(
                getContext().getApplicationContext(), mRxBusRelay, mApiManager, mAppPreferences);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.v(TAG, "onDestroy()");
        if (mWallpaperCategoryAdapter != null) {
            mWallpaperCategoryAdapter = null;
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
        // The network listener added in onStart is removed only here.
        NetworkStateManager.getInstance().removeListener(this);
    }

    /**
     * Rebuilds the card list from a layout: head cards first, then pattern cards up to the slots
     * that the content can fill, then the position index. It then lays out any content already
     * held and refreshes the layout-received timestamp when a day or more has passed.
     */
    @Override
    public void onLayoutDataReceived(LayoutItem layoutItem, int layoutType) {
        CustomLog.v(TAG, "layout data received");
        if (LayoutType.WALLPAPER_CATEGORIES.getCategoryId() == layoutType) {
            // A new layout id invalidates both the list and the cursor.
            if (layoutItem.getLayoutId() != null && !layoutItem.getLayoutId().equals(mLayoutId)) {
                mSampleItemList.clear();
                mRepeativeIndex = 0;
                mLayoutId = layoutItem.getLayoutId();
            }
            if (layoutItem != null) {
                mHideDownloadCount = layoutItem.isHideDownloadCount();
            }
            final int availableCount = mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPER_CATEGORIES);
            // An existing list holding at least as many cards as there are content items is kept
            // as it is; otherwise it is rebuilt from scratch.
            if (mSampleItemList.size() > 0) {
                if (mSampleItemList.size() >= availableCount) {
                    return;
                }
                mSampleItemList.clear();
            }
            mUnrepeatedCategoryLayout = layoutItem.getUnRepeatedList();
            mRepeatedCategoryLayout = layoutItem.getRepeatedList();
            ThemeStoreBaseCard card;
            for (ThemeStoreBaseCard unRepeatedCard : mUnrepeatedCategoryLayout) {
                card = new ThemeStoreBaseCard(unRepeatedCard);
                card.setHideDownloadCount(mHideDownloadCount);
                mSampleItemList.add(card);
            }
            // Counts the wallpaper-category slots in one pass of the pattern.
            int wallPaperCount = 0;
            for (ThemeStoreBaseCard repeatedCard : mRepeatedCategoryLayout) {
                wallPaperCount = (repeatedCard.getItemType() == CategoryType.WALLPAPER_CATEGORIES
                        .getCategoryId()) ? wallPaperCount + 1 : wallPaperCount;
            }
            // sampleWallPaperCount is the smaller of availableCount and wallPaperCount, or 0 when
            // nothing is available. Example: 3 slots with 2 items give 2; 3 slots with 7 items
            // give 3.
            int sampleWallPaperCount = 0;
            if (availableCount > 0 && availableCount < wallPaperCount) {
                sampleWallPaperCount = availableCount;
            } else if (availableCount >= wallPaperCount) {
                sampleWallPaperCount = wallPaperCount;
            }
            int tempWallPaperCount = 0;
            for (ThemeStoreBaseCard repeatedCard : mRepeatedCategoryLayout) {
                // When content covers every slot, the whole pattern is copied. Otherwise copying
                // stops after sampleWallPaperCount wallpaper cards, and the cursor is left at the
                // first card not copied.
                if (sampleWallPaperCount >= wallPaperCount) {
                    card = new ThemeStoreBaseCard(repeatedCard);
                    card.setHideDownloadCount(mHideDownloadCount);
                    mSampleItemList.add(card);
                } else if (tempWallPaperCount >= sampleWallPaperCount) {
                    // Example: pattern [W, B, W, W] with 2 items copies W, B, W and sets the
                    // cursor to 3. With no items and at least one slot, no pattern card is copied
                    // and the cursor becomes 0.
                    mRepeativeIndex = mSampleItemList.size() - mUnrepeatedCategoryLayout.size();
                    break;
                } else {
                    card = new ThemeStoreBaseCard(repeatedCard);
                    card.setHideDownloadCount(mHideDownloadCount);
                    mSampleItemList.add(card);
                    if (repeatedCard.getItemType() == CategoryType.WALLPAPER_CATEGORIES.getCategoryId()) {
                        ++tempWallPaperCount;
                    }
                }
            }

            // Positions are rebuilt for the whole list because it was just recreated.
            mCategoryRelativeIndexMap.clear();
            if (availableCount == 0) {
                mCategoryRelativeIndexMap.put(CategoryType.WALLPAPER_CATEGORIES.getCategoryId(), new ArrayList<Integer>());
            }
            if (!((ThemeStoreActivity) getActivity()).isItemsAvailable()) {
                ((ThemeStoreActivity) getActivity()).setItemsAvailable(true);
            }

            // Each card's relative index is its ordinal among the cards of its own item type,
            // counted from the top of the list.
            for (int i = 0, size = mSampleItemList.size(); i < size; i++) {
                ArrayList<Integer> relativeIndexList = mCategoryRelativeIndexMap.get(mSampleItemList.get(i).getItemType());
                if (relativeIndexList == null) {
                    ArrayList<Integer> temp = new ArrayList<>();
                    temp.add(i);
                    mSampleItemList.get(i).setRelativeIndex(0);
                    mCategoryRelativeIndexMap.put(mSampleItemList.get(i).getItemType(), temp);
                } else {
                    relativeIndexList.add(i);
                    mSampleItemList.get(i).setRelativeIndex(relativeIndexList.size() - 1);
                }
            }
            // The spinner stays up until onContentDataReceived hides it.
            if (mSampleItemList.size() > 0 && mWallpaperCategoryAdapter != null) {
                showProgressBar(true);
                showDefaultView(false);
                mWallpaperCategoryAdapter.notifyDataSetChanged();
            } else {
                showDefaultView(true);
            }
            // Content the data manager already holds is laid out at once, from relative index 0
            // through the last.
            if (availableCount > 0) {
                onContentDataReceived(0, availableCount - 1, CategoryType.WALLPAPER_CATEGORIES.getCategoryId());
            }

            long storedTimestamp = mAppPreferences.getLayoutReceivedTimestamp();
            if (storedTimestamp != 0) {
                long difference = System.currentTimeMillis() - storedTimestamp;
                // Whole days come from integer division: 30 hours since the stored time gives 1
                // and restamps, while 20 hours gives 0. A stored value of 0 means no stamp yet and
                // always restamps.
                long days = (difference) / (1000 * 60 * 60 * 24);
                if (days >= 1) {
                    fireLayoutReceivedEvent(layoutItem.getCategoryId());
                }
            } else {
                fireLayoutReceivedEvent(layoutItem.getCategoryId());
            }
        }
    }

    @Override
    public void onError(int errorType, int categoryId, int errorCode) {
        CustomLog.v(TAG, "onError: " + "errorType : " + errorType + "categoryId : " + categoryId + " errorCode : " + errorCode);
        // Wallpaper content errors: with nothing loaded, the user gets a toast and the spinner is
        // hidden. With some content loaded, a 404 marks the end of results and stops paging, and
        // other codes are ignored.
        if (CategoryType.WALLPAPER_CATEGORIES.getCategoryId() == categoryId) {
            if (mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPER_CATEGORIES) == 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    CommonUtils.showLongToast(activity,
                            activity.getResources().getString(R.string.ts_unable_to_reach_server));
                }
                if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                    showProgressBar(false);
                }
            } else if (errorCode == 404) {
                mResultEnd = true;
            }
        } else if (errorType == 1 && categoryId == LayoutType.WALLPAPER_CATEGORIES.getCategoryId()) {
            // For error type 1 on this layout id, only codes of 600 or more get the same toast and
            // spinner handling.
            if (errorCode >= 600) {
                Activity activity = getActivity();
                if (activity != null) {
                    CommonUtils.showLongToast(activity,
                            activity.getResources().getString(R.string.ts_unable_to_reach_server));
                }
                if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
                    showProgressBar(false);
                }
            }
        }
    }

    @Override
    public void onContentRefreshed(int refreshType) {
        if (getActivity() != null) {
            mRefreshType = refreshType;
            // Type 2 scrolls to the top and redraws at once. Type 1 only resets flags and leaves
            // mRefreshType set, so the full rebuild happens in onResume. Both clear the activity's
            // banner flags and re-enable paging.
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

    private void resetAppBarAndRecyclerViewPosition() {
        ((ThemeStoreActivity) getActivity()).showActionBar(true);
        ViewUtils.resetAppBarPosition(((ThemeStoreActivity) getActivity()).mCoordinatorLayout,
                ((ThemeStoreActivity) getActivity()).mAppBarLayout);
        // Scrolls to the top after the app bar has been shown and reset.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomLog.d(TAG, "onResume()");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity,
                    false);
        }
        if (mRefreshType == 1) {
            // The refresh is consumed before the rebuild, so a later resume does not repeat it.
            mRefreshType = 0;
            CustomLog.d(TAG, "In onResume: calling resetAppBarAndRecyclerViewPosition");
            resetAppBarAndRecyclerViewPosition();
            ((ThemeStoreActivity) getActivity()).mIsBannerLoaded = false;
            ((ThemeStoreActivity) getActivity()).mLoadDefaultAd = false;
            // The list is rebuilt from the cached layout before fresh content and ads are
            // requested, so arriving data finds a newly built index.
            resetDataInLayout();
            mThemeStoreDataManager.loadInitialWallpaperCategoryContent();
            mThemeStoreDataManager.loadInitialAds(LayoutType.WALLPAPER_CATEGORIES);
        } else if (((ThemeStoreActivity) getActivity()).mLoadDefaultAd) {
            if (NetworkStateManager.getInstance().isNetworkConnected()) {
                int defaultAdPos = mWallpaperCategoryAdapter.getViewPosition(CategoryType.BANNER.getCategoryId());
                mWallpaperCategoryAdapter.notifyItemChanged(defaultAdPos);
            }
        }
    }

    private void resetDataInLayout() {
        LayoutItem layoutItem = mThemeStoreDataManager.getLayout(LayoutType.WALLPAPER_CATEGORIES);
        if (layoutItem != null) {
            // Clearing the list first is what forces onLayoutDataReceived to rebuild, because an
            // empty list skips its keep-as-is check even when the layout id is unchanged. Without
            // a cached layout, nothing is reset.
            mSampleItemList.clear();
            mRepeativeIndex = 0;
            mResultEnd = false;
            onLayoutDataReceived(layoutItem, LayoutType.WALLPAPER_CATEGORIES.getCategoryId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomLog.v(TAG, "onStart()");
        ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The version name is read at most once per class load; a missing package is only logged.
        if (sAppVersion == null) {
            try {
                sAppVersion = activity.getPackageManager().
                        getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                String stackTraceString = e.getClass().getName();
                String exceptionString = "SteroidException: " + stackTraceString;
                CustomLog.exceptionLog(exceptionString, e);
            }
        }
        CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance().getWallpaperToolbarLayout(),
                getString(R.string.toolbar_title_themestore), "", false, "", false, false);
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(
                    getActivity(), R.color.themestore_colorPrimary)));
        }
        NetworkStateManager.getInstance().addListener(this);
        // Offline shows the no-internet panel. Online, content is requested only when the list is
        // empty or holds fewer cards than there are content items; otherwise the spinner is hidden
        // straight away.
        if (!NetworkStateManager.getInstance().isNetworkConnected()) {
            showDefaultView(true);
        } else {
            showDefaultView(false);
            showProgressBar(true);
            final int availableCount = mThemeStoreDataManager.getAvailableContentSize(CategoryType.WALLPAPER_CATEGORIES);
            if (mSampleItemList.isEmpty() || mSampleItemList.size() < availableCount) {
                mThemeStoreDataManager.loadInitialWallpaperCategoryContent();
            } else {
                showProgressBar(false);
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // On reconnection, content and ads are requested. showDefaultView(true) then shows the
        // list and, when it finds a connection, requests them again.
        if (isConnected && getContext() != null) {
            mThemeStoreDataManager.loadInitialWallpaperCategoryContent();
            mThemeStoreDataManager.loadInitialAds(LayoutType.WALLPAPER_CATEGORIES);
            showDefaultView(true);
        }
    }

    @Override
    public void onResultEnd(int layoutType) {
        CustomLog.v(TAG, "onResultEnd: " + CategoryType.getFromId(layoutType));
        // Only the wallpaper-category id ends paging; other layout types are just logged.
        if (CategoryType.WALLPAPER_CATEGORIES.getCategoryId() == layoutType) {
            mResultEnd = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CustomLog.d(TAG, "onDestroyView()");
        ((ThemeStoreActivity) getActivity()).mIsBannerLoaded = false;
        ((ThemeStoreActivity) getActivity()).mLoadDefaultAd = false;
        // Undoes the registration done in onCreateView. The activity's banner flags are cleared as
        // well, so the next view starts with them reset.
        if (mThemeStoreDataManager != null) {
            mThemeStoreDataManager.removeDataListener(LayoutType.WALLPAPER_CATEGORIES.getCategoryId());
            mThemeStoreDataManager.removeOnContentRefreshedListener(LayoutType.WALLPAPER_CATEGORIES.getCategoryId());
        }
    }

    private void showDefaultView(boolean visible) {
        // true asks for the fallback view: if battery saving is on or a forced check finds a
        // connection, Wi-Fi or mobile data being switched on shows the list and requests content
        // and ads, and otherwise the no-internet panel appears. With neither, the spinner is
        // hidden and the panel shown. false always shows the list.
        if (visible) {
            if (NetworkStateManager.getInstance().isBatterySaveMode() || NetworkStateManager.getInstance().isNetworkConnectedForceCheck()) {
                if (InternetConnectionForBSM.getInstance().isWiFiOrDataTurnedOn(getContext().getApplicationContext())) {
                    mNoInternetLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mThemeStoreDataManager.loadInitialWallpaperCategoryContent();
                    mThemeStoreDataManager.loadInitialAds(LayoutType.WALLPAPER_CATEGORIES);
                } else {
                    mNoInternetLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                showProgressBar(false);
                mRecyclerView.setVisibility(View.GONE);
                mNoInternetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mNoInternetLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showProgressBar(boolean visible) {
        if (visible) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void getCategoryBasedWallpapers(WallpaperCategoryContent categoryContent) {
        // Runs when a category is chosen in the adapter, and acts only inside a WallpaperFragment
        // parent. It initialises the activity's detail fragment with the content, then asks the
        // parent to show it in its frame under the detail tag.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof WallpaperFragment) {
            WallpaperCategoryDetailFragment wallpaperCategoryDetailFragment = ((ThemeStoreActivity) getActivity()).
                    getWallpaperCategoryDetailFragment();
            wallpaperCategoryDetailFragment.init(categoryContent);
            WallpaperFragment wallpaperFragment = (WallpaperFragment) fragment;
            if (wallpaperFragment != null) {
                wallpaperFragment.inflateFragment(wallpaperFragment.getFrameLayoutId(),
                        wallpaperCategoryDetailFragment, WallpaperCategoryTags.WALLPAPER_DETAIL.toString());
            }
        }
    }
}
