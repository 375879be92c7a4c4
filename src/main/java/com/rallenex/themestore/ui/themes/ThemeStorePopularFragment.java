/*
 * Drives the popular themes screen: a three-column RecyclerView grid whose cards come from a
 * layout template and whose theme content comes from ThemeStoreDataManager through listener
 * callbacks. onLayoutDataReceived builds mSampleItemList from the unrepeated template plus a
 * prefix of the repeated one, and indexes every card by item type in mCategoryRelativeIndexMap.
 * onContentDataReceived is reached from the data manager or from scrolling to the last card, and
 * calls repeatLayout to cycle the repeated template until there is one theme card per available
 * item. onCreate must run before onCreateView, which registers the data listeners that
 * onDestroyView removes. Network changes, refresh callbacks and a banner ad, whose loaded flag
 * lives on the host ThemeStoreActivity, switch between the list, a spinner and a no-internet view,
 * and can trigger reloads.
 */
package com.rallenex.themestore.ui.themes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

public class ThemeStorePopularFragment extends ThemeStoreBaseFragment implements
		NetworkStateManager.ConnectionChangedListener, ThemeStoreDataManager.DataListener,
		ThemeStoreDataManager.OnContentRefreshedListener, ThemesBottomNavItemClickListener {

	private String TAG = ThemeStorePopularFragment.class.getSimpleName();

	private CustomRecyclerView mRecyclerView;
	private ThemeStorePopularAdapter mThemeStorePopularAdapter;
	private ThemeStoreDataManager mThemeStoreDataManager;
	/**
	 * Cards from the layout that are shown once, at the top of the list, before any repeated
	 * cards.
	 */
	private List<ThemeStoreBaseCard> mUnrepeatedPopularLayout;
	/**
	 * Template that repeatLayout cycles through, starting at mRepeativeIndex, to extend the list
	 * as more theme content becomes available.
	 */
	private List<ThemeStoreBaseCard> mRepeatedPopularLayout;
	/**
	 * Maps an item type to the list positions of its cards, in order. The index of a position in
	 * its list is that card's relative index, and for THEMES the list length is the number of
	 * theme cards present.
	 */
	private HashMap<Integer, ArrayList<Integer>> mCategoryRelativeIndexMap;
	/**
	 * The same list object is handed to the adapter in onCreateView. It is only changed in place
	 * with clear and add, and is set to null only in onDestroy, so the adapter has to be notified
	 * after each change.
	 */
	private List<ThemeStoreBaseCard> mSampleItemList;
	private RelativeLayout mProgressBarLayout, mNoInternetLayout;
	private View mView;
	/**
	 * mResultEnd stops scroll-triggered paging once set by onResultEnd or a 404 error;
	 * mHideDownloadCount is copied onto every card created.
	 */
	private boolean mResultEnd, mHideDownloadCount;
	private String mLayoutId;
	private PublisherAdView mAdView;
	private GridLayoutManager mLayoutManager;
	/**
	 * mRepeativeIndex is the template position where the next repeatLayout scan resumes and wraps
	 * to 0 after the last card; mRefreshType keeps the last refresh type so onResume can act on
	 * type 1.
	 */
	private int mLastVisibleItemPosition, mRefreshType, mThemeCount = 0,
			mRepeativeIndex = 0;
	/**
	 * Static, so the version name is looked up at most once per process while the lookup succeeds.
	 */
	private static String sAppVersion;

	/**
	 * Left empty; data listeners are registered in onCreateView and removed in onDestroyView
	 * instead.
	 */
	@Override
	protected void removeDataListener() {

	}

	@Override
	protected void setDataListener() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before onCreateView, which uses the list, the index map and the data manager
		// created here. handleThemeDetailNotification comes last because it needs the data
		// manager.
		super.onCreate(savedInstanceState);

		// initializing list
		mSampleItemList = new ArrayList<>();

		// Initializing cache, holds the mapping for content available for each
		// category
		mCategoryRelativeIndexMap = new HashMap<>();

		// instantiating data manager
		this.mThemeStoreDataManager = ThemeStoreDataManager.getInstance(
				getContext().getApplicationContext(), mRxBusRelay,
				this.mApiManager, mAppPreferences);

		// Handling notification for theme detail
		handleThemeDetailNotification();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstances) {
		super.onCreateView(inflater, container, savedInstances);

		// Paging is re-enabled each time the view is created, and the two data listeners are
		// registered again for the THEMES layout id.
		mResultEnd = false;
		// adding listener for category to be updated
		mThemeStoreDataManager.addDataListener(
				LayoutType.THEMES.getCategoryId(), this);

		// refresh content listener
		mThemeStoreDataManager.setOnContentRefreshedListener(
				LayoutType.THEMES.getCategoryId(), this);

		// The root view is kept across view recreation and reused. A view can only have one
		// parent, so it is detached from the previous container first; adding a view that still
		// has a parent throws IllegalStateException.
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}

		} else {
			mView = inflater.inflate(R.layout.fragment_theme_store, container,
					false);
		}

		mProgressBarLayout = (RelativeLayout) mView
				.findViewById(R.id.themestore_circular_progress_layout);
		mRecyclerView = (CustomRecyclerView) mView
				.findViewById(R.id.themestore_base_recyclerview);
		mNoInternetLayout = (RelativeLayout) mView
				.findViewById(R.id.no_internet_theme_layout);
		Button retryButton = (Button) mNoInternetLayout
				.findViewById(R.id.no_internet_try_again);
		// Only re-checks connectivity and shows a toast when still offline; no content is
		// requested from this handler.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					NetworkStateManager.getInstance()
							.forceGetNetworkConnectionState(activity, true);
					if (!NetworkStateManager.getInstance()
							.isNetworkConnected()) {
						CommonUtils.showLongToast(activity, getResources()
								.getString(R.string.no_connection_prompt_enable));
					}
				}
			}
		});

		mRecyclerView.setHasFixedSize(true);
		// Three columns; each card spans as many columns as its spanX, so a card with spanX 1
		// takes a third of a row.
		mLayoutManager = new GridLayoutManager(getActivity(), 3,
				LinearLayoutManager.VERTICAL, false);

		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				try {
					// Positions beyond the list, or any exception while reading the card, fall
					// back to the full width of 3 columns.
					if (position < mSampleItemList.size()) {
						return mSampleItemList.get(position).getSpanX();
					}
				} catch (Exception e) {
					CustomLog.e(TAG,
							"error while getting SpanSize, position is "
									+ position + "\n error is " + e.toString());
				}

				return 3;
			}
		});

		mRecyclerView.setLayoutManager(mLayoutManager);
		// mView may be reused, so listeners added by an earlier onCreateView are cleared first to
		// avoid stacking duplicate paging listeners.
		mRecyclerView.clearOnScrollListeners();

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Paging runs only while scrolling down, before the result end is reached, and
				// only when the very last card is visible.
				mLastVisibleItemPosition = mLayoutManager
						.findLastVisibleItemPosition();
				if (dy > 0) { // scrolling down
					if (!mResultEnd) {
						if (mLastVisibleItemPosition == (mSampleItemList.size() - 1)) {
							// A result of -1 means no content position was found and nothing is
							// loaded.
							int indexPosition = ViewUtils
									.getLastContentPositionRelativeIndex(mSampleItemList);
							if (indexPosition != -1) {
								ThemeContent themeContent = (ThemeContent) mThemeStoreDataManager
										.getContentData(LayoutType.THEMES,
												CategoryType.THEMES,
												indexPosition);
								// Loads more only when the manager holds items beyond this index.
								// Example: relative index 11 and 20 available items give
								// onContentDataReceived(12, 19, THEMES), which appends theme cards
								// until there are 20.
								if (themeContent != null
										&& mThemeStoreDataManager
												.getAvailableContentSize(CategoryType.THEMES) - 1 > indexPosition) {
									onContentDataReceived(
											indexPosition + 1,
											mThemeStoreDataManager
													.getAvailableContentSize(CategoryType.THEMES) - 1,
											CategoryType.THEMES.getCategoryId());
								}
							}
						}
					}

				}
			}
		});

		// mAdView may still be null here; onLayoutDataReceived creates the banner later and passes
		// it in with setBannerAdView.
		mThemeStorePopularAdapter = new ThemeStorePopularAdapter(getContext(),
				mSampleItemList, mThemeStoreDataManager, mAppPreferences, this,
				mAdLoadingListener, mAdView);
		mRecyclerView.setAdapter(mThemeStorePopularAdapter);

		return mView;
	}

	@Override
	public void onContentDataReceived(int startIndex, int endIndex,
			int categoryId) {
		// The map is filled only by onLayoutDataReceived and repeatLayout, so content delivered
		// before any layout has been processed is logged and dropped.
		ArrayList<Integer> relativeIndexCache = mCategoryRelativeIndexMap
				.get(categoryId);
		if (relativeIndexCache == null) {
			CustomLog.i(TAG, "onContentDataReceived(): unexpected categoryId = ["
					+ categoryId + "]!");
			return;
		}

		if (categoryId == CategoryType.THEMES.getCategoryId()) {

			CustomLog.d(TAG, "onContentDataReceived: news start : "
					+ startIndex + ", end : " + endIndex);

			// A delivery starting at 0 is a fresh load, so every theme card is marked not loaded
			// and gets bound again with the new data.
			if (startIndex == 0) {
				// reset the loading state of all theme cards
				for (int i = startIndex; i < mSampleItemList.size(); i += 1) {
					if (mSampleItemList.get(i).getItemType() == categoryId) {
						mSampleItemList.get(i).setLoadingCompleted(false);
					}
				}
			}

			// The cache holds one position per theme card. Example: 9 theme cards and endIndex 19
			// call repeatLayout(9, 20, THEMES), which appends 11 more theme cards plus any other
			// cards between them in the template.
			int existingCacheSize = relativeIndexCache.size();
			if (existingCacheSize < endIndex + 1) {
				// adding to cache list
				repeatLayout(existingCacheSize, endIndex + 1, categoryId);
			}
			showDefaultView(false);

			showProgressBar(false);

			// Posted rather than direct, because this method can run inside the onScrolled
			// callback.
			notifyDataSetChanged();
		}
	}

	@Override
	public void onContentDataReceived(List<Integer> positions, int categoryId) {

	}

	@Override
	public void onMyThemeItemClicked(String packageName,
			ThemeDetailContent themeDetailContent, int themeCount) {

	}

	@Override
	public void onPopularItemClicked(String packageName,
			ThemeContent themeContent) {

		// The detail screen is only opened when this fragment is hosted by a ThemeStoreFragment;
		// the host activity is assumed to be a ThemeStoreActivity.
		Fragment fragment = getParentFragment();

		// the detail screen is opened through the parent store fragment
		if (fragment != null && fragment instanceof ThemeStoreFragment) {
			// The activity's shared detail fragment gets its content and package set before it is
			// inflated into the parent's frame.
			ThemeStoreDetailFragment detailFragment = ((ThemeStoreActivity) getActivity())
					.getThemeDetailFragment();
			detailFragment.setThemeContent(themeContent);
			detailFragment.init(packageName);
			ThemeStoreFragment storeFragment = (ThemeStoreFragment) fragment;
			if (storeFragment != null) {
				storeFragment.inflateFragment(
						storeFragment.getFrameLayoutId(), detailFragment,
						CategoryTags.THEME_DETAIL.toString());
			}
		}
	}

	@Override
	public void onPopularDetailItemClicked(Bundle bundle,
			List<Drawable> drawableList) {

	}

	@Override
	public void onAdsError(int errorType, int categoryId, int errorCode) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		CustomLog.v(TAG, "onDestroy()");
		// The listener is cleared before destroy so no ad callback reaches this fragment while it
		// is torn down.
		if (mAdView != null) {
			mAdView.setAdListener(null);
			mAdView.destroy();
			mAdView = null;
		}

		// The adapter's banner reference is dropped as well, so neither the adapter nor this
		// fragment keeps the destroyed ad view.
		if (mThemeStorePopularAdapter != null) {
			if (mThemeStorePopularAdapter.getBannerAdView() != null) {
				mThemeStorePopularAdapter.setBannerAdView(null);
			}
			mThemeStorePopularAdapter = null;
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

		// Removes the network listener added in onStart; this is skipped when no activity is
		// attached.
		if (getActivity() != null) {
			NetworkStateManager.getInstance().removeListener(this); // remove
			// connection
			// listener
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CustomLog.d(TAG, "onDestroyView()");

		// Unregisters the two listeners added in onCreateView. The null check matters because
		// onDestroy sets the manager to null.
		if (mThemeStoreDataManager != null) {
			mThemeStoreDataManager
					.removeDataListener(LayoutType.THEMES.getCategoryId());
			mThemeStoreDataManager
					.removeOnContentRefreshedListener(LayoutType.THEMES
							.getCategoryId());
		}

	}

	@Override
	public void onResultEnd(int categoryId) {
		CustomLog.v(TAG, "onResultEnd: " + CategoryType.getFromId(categoryId));

		// Only the THEMES category ends paging; end signals for other categories are just logged.
		if (CategoryType.THEMES.getCategoryId() == categoryId) {
			mResultEnd = true;
		}
	}

	@Override
	public void onAdsReceived(int adType, int categoryId, String response) {

	}

	@Override
	public void onContentRefreshed(int refreshType) {
		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		if (activity != null) {

			// Type 2 acts at once: it scrolls to the top, marks the banner unloaded, re-enables
			// paging and refreshes the list. Type 1 only resets the flags and is finished by
			// onResume, which rebuilds the layout; other values are only stored.
			mRefreshType = refreshType;

			if (refreshType == 2) {
				resetAppBarAndRecyclerViewPosition();
				activity.mPopularThemesBannerLoaded = false;
				mResultEnd = false;
				notifyDataSetChanged();
			} else if (refreshType == 1) {
				mResultEnd = false;
				activity.mPopularThemesBannerLoaded = false;
			}
		}
	}

	@Override
	public void onThemesCategoryItemReceived(ThemeCategoryItems items) {
		CustomLog.v(TAG, "ThemesCategoryItems received");

	}

	@Override
	public void onThemesItemReceived(ThemeItems items) {
		CustomLog.v(TAG, "ThemesItems received");

	}

	@Override
	public void onThemeDetailsItemReceived(ThemeDetailItem item) {

		CustomLog.v(TAG, "Theme detail data received");

		Fragment parent = getParentFragment();

		// Same route to the detail screen as onPopularItemClicked, but the ThemeContent is built
		// from the received ThemeDetailContent.
		if (parent != null && parent instanceof ThemeStoreFragment) {
			ThemeStoreFragment themeFragment = (ThemeStoreFragment) parent;

			ThemeDetailContent content = item.getThemeDetailContent();
			if (content != null) {

				// Only the fields below are copied into the new ThemeContent; any other fields
				// keep their defaults.
				ThemeContent themeContent = new ThemeContent();
				themeContent.setId(content.getId());
				themeContent.setTitle(content.getTitle());
				themeContent.setThemePackageName(content
						.getThemePackageName());
				themeContent.setDownloads(content.getDownloads());
				themeContent.setViews(content.getViews());
				themeContent.setPaid(content.isPaid());
				themeContent.setPrice(content.getPrice());

				themeContent.setCatid(content.getCatId());
				themeContent.setCategoryName(content.getCategoryName());

				ThemeStoreDetailFragment detailFragment = ((ThemeStoreActivity) getActivity())
						.getThemeDetailFragment();
				detailFragment.setThemeContent(themeContent);
				detailFragment
						.init(item.getThemeDetailContent().getThemePackageName());
				if (themeFragment != null) {
					themeFragment.inflateFragment(
							themeFragment.getFrameLayoutId(), detailFragment,
							CategoryTags.THEME_DETAIL.toString());
				}
			}

		}
	}

	@Override
	public void onLayoutDataReceived(LayoutItem layoutItem) {

	}

	@Override
	public void onConnectionChanged(boolean isConnected) {

		// Only a switch to connected is handled; a disconnect changes nothing here. The context
		// check skips fragments that are no longer attached.
		if (isConnected) {
			if (getContext() != null) {
				((ThemeStoreActivity) getActivity()).mPopularThemesBannerLoaded = false;
				mThemeStoreDataManager.loadInitialThemeContent();
				mThemeStoreDataManager.loadInitialAds(LayoutType.THEMES);
				showDefaultView(true);
			}
		}
	}

	@Override
	public void onError(int analyticsId, int categoryId, int errorCode) {
		CustomLog.v(TAG, "onError: errorType : " + analyticsId + "categoryId : "
				+ categoryId + " errorCode : " + errorCode);
		// For THEMES, a toast appears only when nothing has loaded yet; with content already
		// present, errors stay silent and a 404 just stops further paging.
		if (CategoryType.THEMES.getCategoryId() == categoryId) {

			if (mThemeStoreDataManager
					.getAvailableContentSize(CategoryType.THEMES) == 0) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					CommonUtils.showLongToast(activity, activity.getResources().getString(R.string.ts_unable_to_reach_server));
				}
				if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
					showProgressBar(false);
				}
			} else {
				// Do not show any toast
				if (errorCode == 404) {
					mResultEnd = true;
				}
			}

		} else {
			// Other categories show the same toast only for analytics id 1 with the THEMES layout
			// id and an error code of 600 or above.
			if (analyticsId == 1
					&& categoryId == LayoutType.THEMES.getCategoryId()
					&& errorCode >= 600) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					CommonUtils.showLongToast(activity, activity.getResources()
							.getString(R.string.ts_unable_to_reach_server));
				}
				if (mProgressBarLayout.getVisibility() == View.VISIBLE) {
					showProgressBar(false);
				}
			}
		}
	}

	@Override
	public void onLayoutDataReceived(LayoutItem layoutItem, int layoutType) {
		CustomLog.v(TAG, "layout data received");

		if (LayoutType.THEMES.getCategoryId() == layoutType) {
			// Fire notification, if saw from status bar
			handleThemeDetailNotification();
			// The banner ad view is created once, on the first layout, and handed to the adapter.
			if (mAdView == null) {
				mAdView = (PublisherAdView) AdsUtilities.getGoogleAdView(getActivity(),
						AdsCategoryType.BANNER.getName(), ThemeStoreModule
								.getInstance().getAdUnitId(
										AdsCategoryType.BANNER.getName(),
										LayoutType.THEMES.getName()),
						(com.google.android.gms.ads.AdSize[]) ThemeStoreModule
								.getInstance()
								.getAdSizes().get(AdsCategoryType.BANNER.getName()),
						true, mAdLoadingListener);

				mThemeStorePopularAdapter.setBannerAdView(mAdView);
			}
			// A different layout id discards the current cards so the list is rebuilt from the new
			// template.
			if (layoutItem.getLayoutId() != null
					&& !layoutItem.getLayoutId().equals(mLayoutId)) {
				mSampleItemList.clear();
				mLayoutId = layoutItem.getLayoutId();
			}

			if (layoutItem != null) {
				mHideDownloadCount = layoutItem.isHideDownloadCount();
				mAppPreferences.saveHideDownloadCount(layoutItem
						.isHideDownloadCount());
			}

			// Getting the available content count for a category
			int availableObjSize = mThemeStoreDataManager
					.getAvailableContentSize(CategoryType.THEMES);

			// If the list already has at least as many cards as available items, the layout is not
			// rebuilt, which keeps the list and its scroll position. Otherwise the list is rebuilt
			// from scratch.
			if (mSampleItemList.size() > 0) {
				if (mSampleItemList.size() >= availableObjSize) {
					return;
				} else {
					mSampleItemList.clear();
				}
			}

			mUnrepeatedPopularLayout = layoutItem.getUnRepeatedList();
			mRepeatedPopularLayout = layoutItem.getRepeatedList();

			/** Displaying only unrepeated layout */
			for (ThemeStoreBaseCard item : mUnrepeatedPopularLayout) {
				// Each template card is copied, so setting the hide flag or a relative index never
				// changes the template itself.
				ThemeStoreBaseCard card = new ThemeStoreBaseCard(item);
				card.setHideDownloadCount(mHideDownloadCount);
				mSampleItemList.add(card);

			}

			// Counts the theme cards in one pass of the repeated template.
			int rptdLayoutSize = 0;
			for (ThemeStoreBaseCard item : mRepeatedPopularLayout) {
				if (item.getItemType() == CategoryType.THEMES.getCategoryId()) {
					rptdLayoutSize++;
				}
			}

			// With 4 theme cards in the template: 0 available gives 0, 2 available gives 2, and 10
			// available gives 4.
			int itemTobeAdded = 0;
			if (availableObjSize > 0 && availableObjSize < rptdLayoutSize) {
				itemTobeAdded = availableObjSize;
			} else if (availableObjSize >= rptdLayoutSize) {
				itemTobeAdded = rptdLayoutSize;
			}

			int i = 0;
			for (ThemeStoreBaseCard item : mRepeatedPopularLayout) {
				// When itemTobeAdded equals the template's theme count, the whole template is
				// appended. Otherwise only its first itemTobeAdded cards are appended, counting
				// cards of any type, so 2 adds the first two cards whatever they are.
				if (itemTobeAdded >= rptdLayoutSize) {
					ThemeStoreBaseCard card = new ThemeStoreBaseCard(item);
					card.setHideDownloadCount(mHideDownloadCount);
					mSampleItemList.add(card);
				} else if (i >= itemTobeAdded) {
					break;
				} else if (i < itemTobeAdded) {
					ThemeStoreBaseCard card = new ThemeStoreBaseCard(item);
					card.setHideDownloadCount(mHideDownloadCount);
					mSampleItemList.add(card);
					i++;
				}
			}

			// The index map is rebuilt for the new list.
			mCategoryRelativeIndexMap.clear();

			/**
			 * Initializing cache with empty list to indicate service call in
			 * case no data is available
			 */
			if (availableObjSize == 0) {
				mCategoryRelativeIndexMap
						.put(CategoryType.THEMES.getCategoryId(),
								new ArrayList<Integer>());
			}

			// Tells the host activity that items are available, setting the flag only if it is not
			// set yet.
			if (!((ThemeStoreActivity) getActivity()).isItemsAvailable()) {
				((ThemeStoreActivity) getActivity()).setItemsAvailable(true);
			}

			// Example: item types [T, B, T, T] give T positions [0, 2, 3] with relative indexes 0,
			// 1, 2, and B positions [1] with relative index 0. Cards of type -1 are indexed here
			// too, unlike in repeatLayout.
			int size = mSampleItemList.size();
			for (int j = 0; j < size; j++) {

				if (mSampleItemList.get(j).getItemType() == CategoryType.THEMES
						.getCategoryId()) {
					mThemeCount++;
				}

				/**
				 * Adding the details of the item in the cache, with the key as
				 * the category type
				 * */
				ArrayList<Integer> itemsCache = mCategoryRelativeIndexMap
						.get(mSampleItemList.get(j).getItemType());

				if (itemsCache == null) {
					// no cache list, create new
					ArrayList<Integer> itemsList = new ArrayList<>();
					// adding at specific index
					itemsList.add(j);
					mSampleItemList.get(j).setRelativeIndex(0);

					mCategoryRelativeIndexMap.put(mSampleItemList.get(j)
							.getItemType(), itemsList);
				} else {
					itemsCache.add(j);
					mSampleItemList.get(j).setRelativeIndex(
							itemsCache.size() - 1);
				}
			}

			// Load the data
			if (!mSampleItemList.isEmpty() && mThemeStorePopularAdapter != null
					&& NetworkStateManager.getInstance().isNetworkConnected()) {

				// The spinner stays visible until onContentDataReceived hides it.
				showProgressBar(true);
				showDefaultView(false);
				mThemeStorePopularAdapter.notifyDataSetChanged();

			} else {
				// Offline or with an empty list, showDefaultView(true) decides between the
				// no-internet view and starting a load.
				showDefaultView(true);
			}

			// Content already in the manager is replayed as a delivery from 0, which extends the
			// cards, marks them for rebinding and hides the spinner.
			if (availableObjSize > 0) {
				onContentDataReceived(0, availableObjSize - 1,
						CategoryType.THEMES.getCategoryId());
			}

			// The stored timestamp moves at most once per whole day of 86,400,000 ms: 30 hours
			// since the last update gives days 1 and updates it, 23 hours gives 0 and leaves it
			// unchanged.
			long instTime = mAppPreferences.getLayoutReceivedTimestamp();
			if (instTime != 0) {
				long diffTime = System.currentTimeMillis() - instTime;
				long days = diffTime / (1000 * 60 * 60 * 24);
				if (days >= 1) {
					fireLayoutReceivedEvent(layoutItem.getCategoryId());
				}

			} else {
				fireLayoutReceivedEvent(layoutItem.getCategoryId());

			}

		}

	}

	/**
	 * Shows either the content list or the no-internet view, loading the
	 * initial content when a connection is available.
	 *
	 * @param showDefaultView
	 */
	private void showDefaultView(boolean showDefaultView) {
		// In battery-save mode the offline check is skipped and the decision falls to whether
		// Wi-Fi or mobile data is on. With the radio on, the list is shown and initial content and
		// ads are loaded; with it off, the no-internet view is shown.
		if (showDefaultView) {
			if (!NetworkStateManager.getInstance().isBatterySaveMode()
					&& !NetworkStateManager.getInstance().isNetworkConnected()) {
				showProgressBar(false);
				mRecyclerView.setVisibility(View.GONE);
				mNoInternetLayout.setVisibility(View.VISIBLE);
			} else if(InternetConnectionForBSM.getInstance().isWiFiOrDataTurnedOn(getContext().getApplicationContext())) {
				mNoInternetLayout.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);

				((ThemeStoreActivity) getActivity()).mPopularThemesBannerLoaded = false;
				mThemeStoreDataManager.loadInitialThemeContent();
				mThemeStoreDataManager.loadInitialAds(LayoutType.THEMES);
			} else {
				mNoInternetLayout.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
			}
		} else {
			mNoInternetLayout.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void notifyDataSetChanged() {
		// The notification is posted to the view's queue because RecyclerView rejects adapter
		// changes during a scroll callback or layout pass. The adapter is checked again when the
		// runnable runs, since onDestroy may have cleared it by then.
		if (mRecyclerView != null) {
			mRecyclerView.post(new Runnable() {

				@Override
				public void run() {
					if (mThemeStorePopularAdapter != null) {
						mThemeStorePopularAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * iterationCount is the number of theme cards already present and endIndex the target count.
	 * Example: template [T, A, T], start 2, end 4, position 0: T makes 3, A is added, T makes 4
	 * and the position wraps to 0. With end 3 instead, the loop returns at the second T with the
	 * position left on 2, so that card is the first one used next time.
	 */
	private void repeatLayout(int iterationCount, int endIndex, int categoryId) {


		CustomLog.d(TAG, "repeatLayout() called with: start = [" + iterationCount + "], n = [" + endIndex + "], categoryId = [" + categoryId + "]");
		// Without a card of this category in the template the loop could never reach endIndex, so
		// nothing is appended.
		if (!hasCardOfCategory(mRepeatedPopularLayout, categoryId)) {
			return;
		}

		while (iterationCount < endIndex) {

			// scan the repeated layout starting from the current repeat position
			for (int j = mRepeativeIndex; j < mRepeatedPopularLayout.size(); j++) {
				ThemeStoreBaseCard item = mRepeatedPopularLayout.get(j);

				// Cards of other categories are appended with their own relative index, creating
				// that type's list when needed. Cards of type -1 are skipped but still advance the
				// position.
				if (categoryId != item.getItemType()) {
					// cards of other categories are added as they come, except ones without spanning
					if (item.getItemType() != -1) {
						//get the cache list for the category type and index of newly added item
						//if cached is null then create new cache
						ArrayList<Integer> cacheList = mCategoryRelativeIndexMap.get(item.getItemType());
						if (cacheList == null) {
							cacheList = new ArrayList<>();
							mCategoryRelativeIndexMap.put(item.getItemType(), cacheList);
						}
						cacheList.add(mSampleItemList.size());

						ThemeStoreBaseCard card = new ThemeStoreBaseCard(item);
						card.setHideDownloadCount(mHideDownloadCount);
						card.setRelativeIndex(cacheList.size()-1);
						mSampleItemList.add(card);

						//if reached end
						if(mRepeativeIndex == mRepeatedPopularLayout.size()-1) {
							mRepeativeIndex = 0;
						} else {
							mRepeativeIndex++;
						}
					} else if (mRepeativeIndex == mRepeatedPopularLayout.size()-1) {
						// skipped card still moves the repeat position
						mRepeativeIndex = 0;
					} else {
						mRepeativeIndex++;
					}
				} else if (iterationCount != endIndex) {
					iterationCount++;
					ArrayList<Integer> cacheList = mCategoryRelativeIndexMap.get(item.getItemType());
					if (cacheList != null) {
						cacheList.add(mSampleItemList.size());

						ThemeStoreBaseCard card = new ThemeStoreBaseCard(item);
						card.setHideDownloadCount(mHideDownloadCount);
						card.setRelativeIndex(cacheList.size()-1);
						mSampleItemList.add(card);
					}

					//if reached end
					if(mRepeativeIndex == mRepeatedPopularLayout.size()-1) {
						mRepeativeIndex = 0;
					} else {
						mRepeativeIndex++;
					}
				} else {
					// all requested items of the category have been added
					return;
				}
			}

			// The template is scanned again from its start until the target count is reached.
			if (iterationCount == endIndex
					|| mRepeativeIndex >= mRepeatedPopularLayout.size()) {
				return;
			}
		}
	}

	/*
	 * Resets AppBar position.
	 */
	private void resetAppBarAndRecyclerViewPosition() {
		// Also shows the action bar and scrolls the list to the top. The activity is cast without
		// a null check; both callers check it first.
		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		activity.showActionBar(true);
		ViewUtils.resetAppBarPosition(activity.mCoordinatorLayout,
				activity.mAppBarLayout);
		mRecyclerView.scrollToPosition(0);
	}

	private void handleThemeDetailNotification() {

		/** Fragment arguments */
		Bundle mArguments = getArguments();

		// Acts only when argument "cat" maps to THEME_DETAIL and key "44" holds a non-empty
		// string. The request goes out only when a THEME_DETAIL content URL is stored.
		if (mArguments != null) {
			CategoryType categoryType = CategoryType
					.getFromId(mArguments.getInt("cat"));

			if (CategoryType.THEME_DETAIL == categoryType) {
				if (!TextUtils.isEmpty(mArguments.getString("44"))) {
					String url = mAppPreferences
							.getContentUrl(CategoryType.THEME_DETAIL
									.getName());
					try {
						if (!TextUtils.isEmpty(url)) {
							mThemeStoreDataManager.getThemeDetails(url,
									Integer.parseInt(mArguments.getString("44")));
							// The key is removed only after the request is made; if parseInt
							// fails, the exception is swallowed and the key stays.
							mArguments.remove("44");
						}
					} catch (Exception e) {
						// invalid theme id, ignored
					}
				}
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		CustomLog.d(TAG, "onResume()");
		/*
		 * Instead of calling notifyDataSetChanged, only the banner's view
		 * holder is refreshed so the other items are not rebound.
		 */

		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
		if (activity != null) {
			// Refreshes the connection state each time the fragment resumes.
			NetworkStateManager.getInstance().forceGetNetworkConnectionState(
					activity, false);
			// Finishes a type 1 refresh from onContentRefreshed once: the type is reset to 0, the
			// list is rebuilt from the manager's cached layout, and content and ads are reloaded.
			if (mRefreshType == 1) {
				mRefreshType = 0;
				CustomLog.d(TAG, "In onResume: calling "
						+ "resetAppBarAndRecyclerViewPosition");
				resetAppBarAndRecyclerViewPosition();
				activity.mPopularThemesBannerLoaded = false;
				resetDataInLayout();
				mThemeStoreDataManager.loadInitialThemeContent();
				mThemeStoreDataManager.loadInitialAds(LayoutType.THEMES);
			} else if (!activity.mPopularThemesBannerLoaded
					&& NetworkStateManager.getInstance().isNetworkConnected()) {
				// Otherwise only the banner's item is rebound when it is not yet loaded and the
				// device is online; a negative position means no banner card was found.
				int bannerPosition = mThemeStorePopularAdapter
						.getViewPosition(CategoryType.BANNER.getCategoryId());
				if (bannerPosition >= 0) {
					mThemeStorePopularAdapter.notifyItemChanged(bannerPosition);
				}
			}
			// Paired with pause in onPause.
			if (mAdView != null) {
				mAdView.resume();
			}
		}

	}

	/**
	 * A failed version lookup is only logged; because the value stays null, the lookup is tried
	 * again on the next start.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();// Always call the superclass method first

		ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();

		if (activity != null) {

			if (sAppVersion == null) {
				try {
					sAppVersion = activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					CustomLog.e(TAG,
							"Exception in fetching version name: "
									+ e.getMessage());
				}
			}

			((ThemeStoreActivity) getActivity()).showHomeButton(false, false);
			((ThemeStoreActivity) getActivity()).setToolBarTitle(getResources()
					.getString(R.string.toolbar_title_themestore));
			((ThemeStoreActivity) getActivity()).setToolbarFreeText(null);
			((ThemeStoreActivity) getActivity()).setThemeAppliedDate(null);

			CommonUtils
					.updateToolbarLayoutInfo(
							ThemeStoreModule.getInstance()
									.getThemeToolbarLayout(),
							getString(R.string.toolbar_title_themestore), "", false, "",
							false, false);

			android.support.v7.app.ActionBar actionBar = activity
					.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(activity,
						R.color.themestore_colorPrimary)));
			}

			// Registered on every start and removed in onDestroy.
			NetworkStateManager.getInstance().addListener(this);
			// show default view, in case of internet absence scenario
			if (!NetworkStateManager.getInstance().isNetworkConnected()) {
				showDefaultView(true);
			} else {
				// Shows progress bar if category is selected
				showDefaultView(false);
				showProgressBar(true);

				// The spinner is hidden at once when the list already covers a non-zero item
				// count. Example: 12 cards and 10 items need no load, while 0 items always request
				// the initial content.
				int availableContentSize = mThemeStoreDataManager
						.getAvailableContentSize(CategoryType.THEMES);

				if (!mSampleItemList.isEmpty()
						&& mSampleItemList.size() >= availableContentSize
						&& availableContentSize != 0) {

					showProgressBar(false);
				} else {
					mThemeStoreDataManager.loadInitialThemeContent();
				}
			}
		}
	}

	/**
	 * Shows or hides the progress bar.
	 *
	 * @param showProgressBar
	 */
	private void showProgressBar(boolean showProgressBar) {
		// GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
		if (showProgressBar) {
			mProgressBarLayout.setVisibility(View.VISIBLE);
		} else {
			mProgressBarLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The list must be cleared first; otherwise onLayoutDataReceived would return early because
	 * the cards already cover the available content.
	 */
	private void resetDataInLayout() {
		LayoutItem layoutItem = mThemeStoreDataManager
				.getLayout(LayoutType.THEMES);
		if (layoutItem != null) {
			mSampleItemList.clear();
			mRepeativeIndex = 0;
			mResultEnd = false;
			onLayoutDataReceived(layoutItem,
					LayoutType.THEMES.getCategoryId());
		}
	}

	/**
	 * Stores the current time, which onLayoutDataReceived compares against for its one-day
	 * interval.
	 */
	private void fireLayoutReceivedEvent(int categoryId) {
		mAppPreferences.setLayoutReceivedTimestamp(System.currentTimeMillis());

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with resume in onResume.
		if (mAdView != null) {
			mAdView.pause();
		}

	}

	/**
	 * Listener that tracks the banner ad state and refreshes the list when it
	 * changes.
	 */
	private AdLoadingListener mAdLoadingListener = new AdLoadingListener() {

		// The loaded state is kept on the host activity, so it survives view recreation; onResume,
		// onContentRefreshed, onConnectionChanged and showDefaultView set it back to false.
		@Override
		public boolean isAdLoaded() {
			return ((ThemeStoreActivity) getActivity()).mPopularThemesBannerLoaded;
		}

		// Refreshes the list only when the flag goes from true to false, so repeated failures
		// cause no extra rebinds.
		@Override
		public void onAdFailedToLoad() {
			ThemeStoreActivity activity = (ThemeStoreActivity) getActivity();
			if (activity != null && activity.mPopularThemesBannerLoaded) {
				activity.mPopularThemesBannerLoaded = false;
				if (mThemeStorePopularAdapter != null) {
					mThemeStorePopularAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onAdLoaded() {
			// Refreshes the list only when the flag goes from false to true, so the banner card is
			// rebound once per successful load.
			if (!((ThemeStoreActivity) getActivity()).mPopularThemesBannerLoaded) {
				((ThemeStoreActivity) getActivity()).mPopularThemesBannerLoaded = true;
				if (mThemeStorePopularAdapter != null) {
					mThemeStorePopularAdapter.notifyDataSetChanged();

				}
			}
		}
	};

}
