/*
 * Shows the themes of one category in a three-column grid whose cards are copies of a layout
 * supplied by the shared ThemeStoreDataManager. init sets the category, onStart requests the
 * layout, and onLayoutDataReceived builds mSampleItemList from the layout's unrepeated cards
 * followed by its repeated cards. mCategoryRelativeIndexMap records, per item type, which list
 * positions hold that type, and each card's relative index is its place in that list. More content
 * is shown through onContentDataReceived, which is called by the data manager or by the scroll
 * listener near the end of the list; repeatLayout then appends further copies of the repeated
 * cards. The adapter, span lookup and scroll listener all read the same mSampleItemList, so each
 * change is followed by a notify.
 */
package com.rallenex.themestore.ui.themes;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.rallenex.themestore.model.theme.ThemeCategoryContent;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.service.model.ThemeDetailContent;
import com.rallenex.themestore.ui.CustomRecyclerView;
import com.rallenex.themestore.ui.base.ThemeStoreBaseFragment;
import com.rallenex.themestore.ui.themes.listener.ThemesBottomNavItemClickListener;
import com.rallenex.themestore.utilities.CategoryTags;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.CommonUtils;
import com.rallenex.themestore.utilities.LayoutType;
import com.rallenex.themestore.utilities.ViewUtils;
import com.steroid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeStoreCategoryDetailFragment extends ThemeStoreBaseFragment implements
NetworkStateManager.ConnectionChangedListener, ThemeStoreDataManager.DataListener,
ThemeStoreDataManager.OnContentRefreshedListener, ThemesBottomNavItemClickListener {
	private String                         TAG              = ThemeStoreCategoryDetailFragment.class
			.getSimpleName();
	private View                           mView;
	private RelativeLayout                 mProgressBarLayout;
	private CustomRecyclerView           mRecyclerView;
	private GridLayoutManager              mLayoutManager;
	private int                            mThemeCount           = 0;
	/**
	 * Maps an item type to the positions in mSampleItemList that hold that type; for types [A, T,
	 * T] it holds A:[0] and T:[1, 2], so the second T card has relative index 1.
	 */
	private HashMap< Integer, ArrayList< Integer >>
	mCategoryRelativeIndexMap;
	/**
	 * Cards that repeatLayout cycles through to extend the list; the unrepeated cards appear only
	 * once, at the top.
	 */
	private List< ThemeStoreBaseCard >     mRepeatedPopularLayout;
	private List< ThemeStoreBaseCard >     mUnrepeatedPopularLayout;
	/**
	 * Backing list shared by reference with the adapter, so it is cleared and refilled in place
	 * and never reassigned while a view is live.
	 */
	private List< ThemeStoreBaseCard >     mSampleItemList;
	private ThemeStoreDataManager          mThemeStoreDataManager;
	private ThemeStoreCategoryDetailAdapter mThemeStoreCategoryDetailAdapter;
	private boolean                        mHideDownloadCount;
	private String                         mLayoutId;
	/**
	 * Position in mRepeatedPopularLayout where repeatLayout resumes; it wraps to 0 after the last
	 * card and is reset whenever the list is rebuilt.
	 */
	private int                            mRepeativeIndex    = 0;
	/**
	 * Set by onResultEnd or a 404 content error, it stops the scroll listener from loading more
	 * until a new view or a refresh clears it.
	 */
	private boolean                        mResultEnd           = false;
	/**
	 * Last value from onContentRefreshed: 2 resets the scroll position at once, while 1 leaves the
	 * full reload for the next onResume.
	 */
	private int                            mRefreshType;
	/**
	 * Category passed to init; onStart does nothing with the toolbar or layout until it is set,
	 * and its id selects which category's themes are requested.
	 */
	private ThemeCategoryContent           mThemeCategoryContent = null;
	private int mLastVisibleItemPosition;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created here, not in onCreateView, so they persist when the view is
		// destroyed and rebuilt.
		mSampleItemList = new ArrayList< ThemeStoreBaseCard >();
		mCategoryRelativeIndexMap = new HashMap< Integer, ArrayList< Integer >>();
		mThemeStoreDataManager = ThemeStoreDataManager.getInstance(getContext().getApplicationContext(),
				mRxBusRelay, mApiManager, mAppPreferences);
		// Registered once per fragment instance and removed in onDestroy.
		NetworkStateManager.getInstance().addListener(this);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A new view may load pages again even if the previous one had reached the end.
		mResultEnd = false;
		// These listeners are removed in onDestroyView, so every view creation has to register
		// them again.
		mThemeStoreDataManager.addDataListener(LayoutType.CATEGORY_BASED_THEMES.getCategoryId(), this);
		mThemeStoreDataManager.setOnContentRefreshedListener(
				LayoutType.CATEGORY_BASED_THEMES.getCategoryId(), this);
		// The inflated view is kept across view recreation; it must be detached from its old
		// parent first, because Android throws when adding a view that already has one.
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_categorybased_themes, container, false);
		}
		mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.ts_cbt_circular_progress_layout);
		mRecyclerView = (CustomRecyclerView) mView.findViewById(R.id.ts_cbt_base_recyclerview);
		mRecyclerView.setHasFixedSize(true);
		// Three spans, orientation 1 (vertical), not reversed.
		mLayoutManager = new GridLayoutManager(getActivity(), 3,
				1 ,false);
		// A card's getSpanX gives its width in columns, so a card with spanX 1 fills one third of
		// a row; positions past the list, or a failing lookup, take the full width of 3.
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				try {
					if (position < mSampleItemList.size()) {
						return mSampleItemList.get(position).getSpanX();
					}
				} catch (Exception e) {
					CustomLog.e(TAG, "error while getting SpanSize, position is " + position
							+ "\n error is " + e.toString());
				}
				return 3;
			}
		});
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The RecyclerView inside a reused mView is the same object, so old listeners are cleared
		// to avoid stacking a second one.
		mRecyclerView.clearOnScrollListeners();	
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
				// Paging is attempted only while scrolling down, before the end of the results,
				// and when the last card is visible.
				if (dy > 0 && !mResultEnd
						&& mLastVisibleItemPosition == mSampleItemList.size() - 1) {
					
					// -1 means the list has no content card whose relative index can be used, so
					// nothing is requested.
					int lastContentPositionRelativeIndex = ViewUtils.getLastContentPositionRelativeIndex
							(mSampleItemList);
					if(lastContentPositionRelativeIndex==-1){
						return;
					}
					ThemeContent		mThemeContent= (ThemeContent)mThemeStoreDataManager.getContentData(
							LayoutType.CATEGORY_BASED_THEMES, CategoryType.CATEGORY_BASED_THEMES,
							lastContentPositionRelativeIndex);
					if(mThemeContent==null){
						return;
					}
					int mAvailableSize = mThemeStoreDataManager.getAvailableContentSize(CategoryType
							.CATEGORY_BASED_THEMES);
					// More content is already available beyond what is shown: with 20 available
					// and relative index 11, this calls onContentDataReceived(12, 19, ...).
					if (mAvailableSize - 1 > lastContentPositionRelativeIndex) {
						lastContentPositionRelativeIndex++;
						onContentDataReceived(lastContentPositionRelativeIndex, 
								mThemeStoreDataManager.getAvailableContentSize
								(CategoryType.CATEGORY_BASED_THEMES) - 1, CategoryType
								.CATEGORY_BASED_THEMES.getCategoryId());
					}
				}
			}
		});
		// The adapter receives the shared list and this fragment as its item click listener.
		mThemeStoreCategoryDetailAdapter = new ThemeStoreCategoryDetailAdapter(getContext(),
				mSampleItemList, mThemeStoreDataManager, mAppPreferences,this);
		mRecyclerView.setAdapter(mThemeStoreCategoryDetailAdapter);
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CustomLog.v(TAG, "onDestroy()");
		if (mThemeStoreDataManager != null) {
			mThemeStoreDataManager.removeDataListener(LayoutType.CATEGORY_BASED_THEMES
					.getCategoryId());
			// Drops the data manager's stored category content and ads, so a later fragment starts
			// from empty data.
			mThemeStoreDataManager.resetData(false, CategoryType.CATEGORY_BASED_THEMES);
			mThemeStoreDataManager.resetAdData(false, LayoutType.CATEGORY_BASED_THEMES);
			mThemeStoreDataManager = null;
		}
		mRepeativeIndex = 0;
		if (mThemeStoreCategoryDetailAdapter != null) {
			mThemeStoreCategoryDetailAdapter = null;
		}
		if (mRecyclerView != null) {
			// The adapter field is already null here, so this detaches the adapter from the
			// RecyclerView.
			mRecyclerView.setAdapter(mThemeStoreCategoryDetailAdapter);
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
		// Tells the activity to drop its reference to this fragment; this cast assumes the
		// fragment is still attached to a ThemeStoreActivity.
		if (getActivity() != null) {
			NetworkStateManager.getInstance().removeListener(this);
		}
		((ThemeStoreActivity) getActivity()).removeThemeCategoryDetailFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CustomLog.d(TAG, "onDestroyView()");
		// Clearing the banner flags makes the next view treat its banner as not yet loaded.
		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		activity.mIsBannerLoaded = false;
		activity.mLoadDefaultAd = false;
		// Removes the listeners that onCreateView registers again for the next view.
		if (mThemeStoreDataManager != null) {
			mThemeStoreDataManager.removeDataListener(LayoutType.CATEGORY_BASED_THEMES
					.getCategoryId());
			mThemeStoreDataManager.removeOnContentRefreshedListener(LayoutType
					.CATEGORY_BASED_THEMES.getCategoryId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CustomLog.d(TAG, "onResume()");
		final ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		if (activity != null) {
			// Asks the network manager to refresh its connection state for this activity.
			NetworkStateManager.getInstance().forceGetNetworkConnectionState(activity, false);
			// A refresh of type 1 from onContentRefreshed is applied here: the list is rebuilt
			// from the cached layout, and theme content and ads are requested again.
			if (mRefreshType == 1) {
				mRefreshType = 0;
				CustomLog.d(TAG, "In onResume: calling resetAppBarAndRecyclerViewPosition");
				resetAppBarAndRecyclerViewPosition();
				activity.mIsBannerLoaded = false;
				activity.mLoadDefaultAd = false;
				resetDataInLayout();
				mThemeStoreDataManager.loadInitialThemeContent();
				mThemeStoreDataManager.loadInitialAds(LayoutType.CATEGORY_BASED_THEMES);
			} else if (activity.mLoadDefaultAd) {
				// Only the banner item is redrawn, at the position the adapter reports for the
				// BANNER category.
				if (NetworkStateManager.getInstance().isNetworkConnected()) {
					// default Ad banner in UI
					int viewPosition = mThemeStoreCategoryDetailAdapter.getViewPosition(CategoryType
							.BANNER.getCategoryId());
					mThemeStoreCategoryDetailAdapter.notifyItemChanged(viewPosition);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		CustomLog.v(TAG, "onStart()");
		final ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		if (activity != null) {
			String mCategoryName="";
			// The toolbar setup and the layout request need a category from init.
			if(mThemeCategoryContent!=null){
				if (mThemeCategoryContent.getCategoryName() != null) {
					mCategoryName=CommonUtils.convertToCamelCase(mThemeCategoryContent
							.getCategoryName());
				}
				activity.setToolBarTitle(mCategoryName);
				activity.showHomeButton(true,true);
				activity.setToolbarFreeText(null);
				activity.setThemeAppliedDate(null);
				CommonUtils.updateToolbarLayoutInfo(ThemeStoreModule.getInstance()
						.getThemeToolbarLayout(),mCategoryName,                         
						"", false, "", false,true);

				// The layout is requested only for an empty list, so returning to this fragment
				// keeps the cards already built.
				if (mSampleItemList.isEmpty()) {
					mThemeStoreDataManager.getThemeCategoryDetailLayout();
				}
				android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
				if (actionBar != null) {
					actionBar.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(activity,
							R.color.themestore_colorPrimary)));
				}
			}
		}
	}

	private void fireLayoutReceivedEvent(final int categoryId) {
		// Only records the current time; onLayoutDataReceived calls this when no time is stored or
		// the stored one is at least a day old.
		mAppPreferences.setLayoutReceivedTimestamp(System.currentTimeMillis());
	}

	@Override
	public void onMyThemeItemClicked(String filename,
			ThemeDetailContent themeDetailContent,int themeSize) {
	}

	@Override
	public void onPopularItemClicked(String themeId, ThemeContent themeContent) {
		// The detail screen opens only when this fragment is hosted inside a ThemeStoreFragment.
		final Fragment fragment = getParentFragment();
		if (fragment != null && fragment instanceof ThemeStoreFragment) {
			// The activity's shared detail fragment gets the content and id before its parent
			// swaps it into the frame under the THEME_DETAIL tag.
			ThemeStoreDetailFragment mDetailFragment = ((ThemeStoreActivity) getActivity())
					.getThemeDetailFragment();
			mDetailFragment.setThemeContent(themeContent);
			mDetailFragment.init(themeId);
			ThemeStoreFragment mThemeStoreFragment = (ThemeStoreFragment) fragment;
			if (mThemeStoreFragment != null) {
				mThemeStoreFragment.inflateFragment(mThemeStoreFragment.getFrameLayoutId(),
						mDetailFragment, CategoryTags.THEME_DETAIL.toString());
			}
		}
	}

	@Override
	public void onContentDataReceived(int startIndex, int endIndex, int categoryId) {
		// The THEMES list exists only once onLayoutDataReceived has built the index map, so
		// content arriving earlier is ignored.
		ArrayList< Integer > mThemes = mCategoryRelativeIndexMap.get(CategoryType.THEMES.getCategoryId());
		if (null == mThemes) {
			CustomLog.i(TAG, "onContentDataReceived(): unexpected categoryId = [" + categoryId
					+ "]!");
			return;
		}
		if (categoryId == CategoryType.CATEGORY_BASED_THEMES.getCategoryId()) {
			CustomLog.d(TAG, "onContentDataReceived: news start : "+startIndex+", end : "+endIndex);
			// A start index of 0 means content is starting over, so every THEMES card is marked as
			// not yet loaded.
			if (startIndex == 0) {
				for (int i = 0; i < mSampleItemList.size(); i++) {
					if (mSampleItemList.get(i).getItemType() == CategoryType.THEMES.getCategoryId()) {
						mSampleItemList.get(i).setLoadingCompleted(false);
					}
				}
			}
			// The number of THEMES cards already present; repeatLayout appends until there are
			// endIndex + 1 of them, e.g. with 9 present and endIndex 19 it adds 11.
			int mStartIndex = mThemes.size();
			if(mStartIndex<(endIndex+1)){
				repeatLayout(mStartIndex, endIndex + 1,CategoryType.THEMES.getCategoryId());
			}
			showDefaultView(false);
			// This can run inside the scroll callback, so the refresh is posted rather than done
			// at once.
			notifyDataSetChanged();
		}
	}

	@Override
	public void onContentDataReceived(List< Integer > categoryIds, int position) {
	}

	@Override
	public void onLayoutDataReceived(LayoutItem layoutItem) {
	}

	@Override
	public void onLayoutDataReceived(final LayoutItem layoutItem, int categoryId) {
		CustomLog.v(TAG, "layout data received");
		if (LayoutType.CATEGORY_BASED_THEMES.getCategoryId() == categoryId) {
			// A different layout id discards the old cards and the repeat position.
			if (layoutItem.getLayoutId() != null && !layoutItem.getLayoutId().equals(mLayoutId)) {
				mSampleItemList.clear();
				mRepeativeIndex = 0;
				mLayoutId = layoutItem.getLayoutId();
			}
			if (layoutItem != null) {
				mHideDownloadCount=layoutItem.isHideDownloadCount();
				mAppPreferences.saveHideDownloadCount(layoutItem.isHideDownloadCount());
			}
			final int availableContentSize = mThemeStoreDataManager.getAvailableContentSize(
					CategoryType.CATEGORY_BASED_THEMES);
			// A list that already holds at least as many cards as there is content is kept
			// unchanged; a shorter one is rebuilt from scratch.
			if (mSampleItemList.size() > 0) {
				if (mSampleItemList.size() >= availableContentSize) {
					return;
				} else {
					mSampleItemList.clear();
				}
			}
			mUnrepeatedPopularLayout = layoutItem.getUnRepeatedList();
			mRepeatedPopularLayout = layoutItem.getRepeatedList();
			for (ThemeStoreBaseCard baseCard : mUnrepeatedPopularLayout) {
				ThemeStoreBaseCard baseCardCopy = new ThemeStoreBaseCard(baseCard);
				baseCardCopy.setHideDownloadCount(mHideDownloadCount);
				mSampleItemList.add(baseCardCopy);
			}
			// Counts the THEMES cards in one pass of the repeated layout.
			int repeativeThemesCount = 0;
			for (ThemeStoreBaseCard baseCard : mRepeatedPopularLayout) {
				if (baseCard.getItemType() == CategoryType.THEMES.getCategoryId()) {
					repeativeThemesCount++;
				}
			}
			// Amounts to min(availableContentSize, repeativeThemesCount); it is 0 when no content
			// is available.
			int themeSizeToDisplay = 0;
			if (availableContentSize > 0 && availableContentSize 
					< repeativeThemesCount) {
				themeSizeToDisplay = availableContentSize;
			} else if (availableContentSize >= repeativeThemesCount) {
				themeSizeToDisplay = repeativeThemesCount;
			}
			int repeatedTheme = 0;
			// With enough content every repeated card is copied; otherwise only the first
			// themeSizeToDisplay cards, of any type, are copied, e.g. 6 theme cards with 4
			// available gives the first 4 repeated cards.
			for (ThemeStoreBaseCard mLayoutBaseCard : mRepeatedPopularLayout) {				
				if(themeSizeToDisplay >= repeativeThemesCount) {
					ThemeStoreBaseCard baseCardCopy = new ThemeStoreBaseCard(mLayoutBaseCard);
					baseCardCopy.setHideDownloadCount(mHideDownloadCount);
					mSampleItemList.add(baseCardCopy);
				} else if(repeatedTheme < themeSizeToDisplay) {
					ThemeStoreBaseCard baseCardCopy = new ThemeStoreBaseCard(mLayoutBaseCard);
					baseCardCopy.setHideDownloadCount(mHideDownloadCount);
					mSampleItemList.add(baseCardCopy);	
					repeatedTheme++;
				} else {				
					break;
				}
			}
			// With no content yet, an empty THEMES list is put in so onContentDataReceived still
			// has a list to extend.
			mCategoryRelativeIndexMap.clear();
			if (availableContentSize == 0) {
				mCategoryRelativeIndexMap.put(CategoryType.THEMES.getCategoryId(), new ArrayList
						< Integer >());
			}
			ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
			if(!activity.isItemsAvailable()) {
				activity.setItemsAvailable(true);
			}
			int size = mSampleItemList.size();
			// The first card of a type starts its list with relative index 0, and each later one
			// gets the list's size minus one.
			for (int i = 0; i < size; i++) {
				if (mSampleItemList.get(i).getItemType() == CategoryType.CATEGORY_BASED_THEMES
						.getCategoryId()) {
					mThemeCount++;
				}
				ArrayList< Integer > relativeIndex = mCategoryRelativeIndexMap
						.get(mSampleItemList.get(i).getItemType());
				if (relativeIndex == null) {
					ArrayList< Integer > list = new ArrayList< Integer >();
					list.add(i);
					mSampleItemList.get(i).setRelativeIndex(0);
					mCategoryRelativeIndexMap.put(mSampleItemList.get(i).getItemType(),
							list);
				} else {
					relativeIndex.add(i);
					mSampleItemList.get(i).setRelativeIndex(relativeIndex.size() - 1);
				}
			}
			// An empty list, or no adapter, shows the progress layout instead of the grid.
			if (!mSampleItemList.isEmpty() && mThemeStoreCategoryDetailAdapter != null) {
				showDefaultView(false);
				mThemeStoreCategoryDetailAdapter.notifyDataSetChanged();
			} else {
				showDefaultView(true);
			}
			// The themes list filename stored under the THEMES name is used to request page 1 for
			// the category, and only for an id of 0 or more.
			String categoryThemesListFilename = mAppPreferences.getString(CategoryType.THEMES.getName());
			if (categoryThemesListFilename != null && mThemeCategoryContent != null &&
					mThemeCategoryContent.getCatId() >= 0) {
				mThemeStoreDataManager.getCategoryBasedThemesData(categoryThemesListFilename,
						1, mThemeCategoryContent.getCatId());

			}
			// 86,400,000 ms is one day: a timestamp 30 hours old gives 108,000,000 / 86,400,000 =
			// 1 day, so the time is recorded again.
			long mLastReachedTimestamp = mAppPreferences.getLayoutReceivedTimestamp();
			if (mLastReachedTimestamp != 0L) {
				long recencyInMillis = System.currentTimeMillis() - mLastReachedTimestamp;
				long recencyInDays = recencyInMillis / 86400000L;
				if (recencyInDays >= 1L) {
					fireLayoutReceivedEvent(layoutItem.getCategoryId());
				}
			} else {
				fireLayoutReceivedEvent(layoutItem.getCategoryId());
			}
		}
	}

	@Override
	public void onAdsReceived(int startIndex, int endIndex, String layoutId) {
	}

	@Override
	public void onAdsError(int startIndex, int endIndex, int errorCode) {
	}

	@Override
	public void onResultEnd(int categoryId) {
		CustomLog.v(TAG, "onResultEnd: " + CategoryType.getFromId(categoryId));
		// Only the end of this category's results stops paging.
		if (CategoryType.CATEGORY_BASED_THEMES.getCategoryId() == categoryId) {
			mResultEnd = true;
		}
	}

	@Override
	public void onPopularDetailItemClicked(Bundle bundle, List< Drawable >
	previewPagesThumbnails) {
	}

	@Override
	public void onError(int requestType, int mCategoryId, int errorCode) {
		CustomLog.v(TAG, "onError: errorType : "+requestType+"categoryId : "+mCategoryId+
				" errorCode : "+errorCode);
		// A 404 for this category's content is treated like the end of results.
		if (CategoryType.CATEGORY_BASED_THEMES.getCategoryId() == mCategoryId) {
			if(errorCode ==  404) {
				mResultEnd = true;
			}
		} else if (requestType == 1) {
			// For request type 1 on this layout's id, codes of 600 and above show the
			// unable-to-reach-server toast.
			if(mCategoryId == LayoutType.CATEGORY_BASED_THEMES.getCategoryId()) {
				if(errorCode >= 600) {
					Activity activity = getActivity();
					if(activity != null) {
						CommonUtils.showLongToast(activity, activity.getResources()
								.getString(R.string.ts_unable_to_reach_server));
					}
				}
			}
		}
	}

	@Override
	public void onConnectionChanged(boolean isConnected) {
	}

	@Override
	public void onContentRefreshed(int refreshType) {
		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		if (activity != null) {
			// The stored type is read again in onResume, where a value of 1 triggers the reload.
			mRefreshType = refreshType;
			if (mRefreshType == 2) {
				resetAppBarAndRecyclerViewPosition();
				activity.mIsBannerLoaded = false;
				activity.mLoadDefaultAd = false;
				mResultEnd = false;
				notifyDataSetChanged();
			} else if (mRefreshType == 1) {
				// Type 1 only clears flags here; the rebuild waits for onResume.
				mResultEnd = false;
				activity.mIsBannerLoaded = false;
				activity.mLoadDefaultAd = false;
			}
		}
	}

	private void resetAppBarAndRecyclerViewPosition() {
		// Needs an attached ThemeStoreActivity and a live RecyclerView; it shows the action bar,
		// resets the app bar and scrolls to the top.
		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		activity.showActionBar(true);
		ViewUtils.resetAppBarPosition(activity.mCoordinatorLayout, activity.mAppBarLayout);
		mRecyclerView.scrollToPosition(0);
	}

	private void notifyDataSetChanged() {
		if (mRecyclerView != null) {
			// Posting delays the notify until RecyclerView has finished its current scroll or
			// layout pass, where changes are not allowed, and checks that the adapter is still set
			// when it runs.
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (mThemeStoreCategoryDetailAdapter != null) {
						mThemeStoreCategoryDetailAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	private void resetDataInLayout() {
		LayoutItem layoutItem = mThemeStoreDataManager.getLayout(
				LayoutType.CATEGORY_BASED_THEMES);
		if (layoutItem != null) {
			// Clearing first makes the list shorter than the content, so onLayoutDataReceived
			// rebuilds it instead of returning early.
			mSampleItemList.clear();
			mRepeativeIndex = 0;
			mResultEnd = false;
			onLayoutDataReceived(layoutItem, LayoutType.CATEGORY_BASED_THEMES.getCategoryId());
		}
	}

	private void showDefaultView(boolean show) {
		// true hides the grid and shows the progress layout; false does the reverse.
		if (show) {
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
		}
		showProgressBar(show);
	}

	private void showProgressBar(boolean show) {
		if (show) {
			mProgressBarLayout.setVisibility(View.VISIBLE);
		} else {
			mProgressBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onThemesCategoryItemReceived(ThemeCategoryItems themeCategoryItems) {
		CustomLog.v(TAG, "ThemesCategoryItems received");
	}

	@Override
	public void onThemesItemReceived(ThemeItems themeItems) {
		CustomLog.v(TAG, "ThemesItems received");
	}

	@Override
	public void onThemeDetailsItemReceived(ThemeDetailItem themeDetailItem) {
		CustomLog.v(TAG, "Theme detail data received");
	}

	@Override
	protected void removeDataListener() {
	}

	@Override
	protected void setDataListener() {
	}

	public void init(ThemeCategoryContent themeCategoryContent) {
		// Switching to a different category drops the data manager's content for the previous one.
		if (mThemeCategoryContent != null && themeCategoryContent != null && mThemeCategoryContent
				.getCatId() != themeCategoryContent.getCatId()) {
			if(mThemeStoreDataManager!=null){
				mThemeStoreDataManager.resetData(false, CategoryType.CATEGORY_BASED_THEMES);	
			}
		}
		mThemeCategoryContent = themeCategoryContent;
		mRepeativeIndex=0;
		// An empty list makes onStart request the layout for the new category.
		if(mSampleItemList!=null){
			mSampleItemList.clear();
		}
		if (mCategoryRelativeIndexMap != null) {
			mCategoryRelativeIndexMap.clear();
		}
	}
	
	// Appends copies of the repeated layout cards, cycling through them, until cards for the
	// requested range of the selected category have been added.
	private void repeatLayout(int currentStartIndex, int currentEndIndex, int selectedPosition) {
		CustomLog.d(TAG, "repeatLayout() called with: start = [" + currentStartIndex + "], n = ["
				+ currentEndIndex + "], categoryId = [" + selectedPosition + "]");
		// Only cards of the selected type move currentStartIndex forward, and the loop ends only
		// when it reaches currentEndIndex, so a layout without such a card returns here.
		if (!hasCardOfCategory(mRepeatedPopularLayout, selectedPosition)) {
			return;
		}
		// The cursor wraps to 0 and so stays below the layout size; the loop ends through the
		// returns once currentStartIndex reaches currentEndIndex.
		while (currentStartIndex < currentEndIndex || mRepeativeIndex < mRepeatedPopularLayout.size()) {
			for (int i = mRepeativeIndex; i < mRepeatedPopularLayout.size(); i++) {
				ThemeStoreBaseCard layoutCard = mRepeatedPopularLayout.get(i);
				// With layout [T, T, B], selected type T, range 9 to 11 and cursor 0: both T cards
				// are appended, then B, the cursor wraps to 0 and the check below returns.
				if (selectedPosition == layoutCard.getItemType()) {
					// When the range is complete, the method returns with the cursor left on this
					// card, so the next call starts from it.
					if (currentStartIndex != currentEndIndex) {
						currentStartIndex++;
						ArrayList< Integer > list = mCategoryRelativeIndexMap.get(layoutCard.getItemType
								());
						// A selected card is appended only if its type already has an index list;
						// the THEMES list comes from onLayoutDataReceived.
						if (list != null) {
							list.add(mSampleItemList.size());
							ThemeStoreBaseCard card = new ThemeStoreBaseCard(layoutCard);
							card.setHideDownloadCount(mHideDownloadCount);
							card.setRelativeIndex(list.size() - 1);
							mSampleItemList.add(card);
						}
						if (mRepeativeIndex == (mRepeatedPopularLayout.size() - 1)) {
							mRepeativeIndex = 0;
						} else {
							mRepeativeIndex++;
						}
						// Skips the general append below, so a selected card is never added twice.
						continue;
					} else {
						return;
					}
				}	
				// Cards with item type -1 are neither indexed nor appended; the cursor only steps
				// past them.
				if (layoutCard.getItemType() != -1) {
					// Other card types between the selected ones are always appended, and their
					// index lists are created on first use.
					ArrayList< Integer > list = mCategoryRelativeIndexMap.get(layoutCard.getItemType());
					if (list == null) {
						list = new ArrayList< Integer >();
						mCategoryRelativeIndexMap.put(layoutCard.getItemType(), list);
					}
					list.add(mSampleItemList.size());
					ThemeStoreBaseCard card = new ThemeStoreBaseCard(layoutCard);
					card.setHideDownloadCount(mHideDownloadCount);
					card.setRelativeIndex(list.size() - 1);
					mSampleItemList.add(card);
					if (mRepeativeIndex == (mRepeatedPopularLayout.size() - 1)) {
						mRepeativeIndex = 0;
					} else {
						mRepeativeIndex++;
					}
				} else {
					mRepeativeIndex = (mRepeativeIndex + 1) % mRepeatedPopularLayout.size();
				}
			}
			if (currentStartIndex == currentEndIndex || mRepeativeIndex >= 
					mRepeatedPopularLayout.size()){
				return;
			}
		}
	}
}
