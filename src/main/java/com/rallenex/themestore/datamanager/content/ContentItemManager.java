/*
 * Pages the content of one category into mData, keyed by list position 0 to n-1. getData serves an
 * item by position: when the last stored item is requested it asks for the next page, and when the
 * position is missing it fetches page 1. Only one request runs at a time, tracked in
 * mOngoingRequestPage until removePageFromOngoingRequestList clears it. processData takes each
 * response, drops stale pages, appends non-duplicate items at consecutive positions and notifies
 * listeners of the new range or of the end of results. Subclasses supply duplicate detection and
 * item extraction.
 */
package com.rallenex.themestore.datamanager.content;

import android.text.TextUtils;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.datamanager.utils.DMCallback;
import com.rallenex.themestore.model.ThemeStoreContentData;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.Constants;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ContentItemManager<T extends ThemeStoreContentData, R extends ThemeStoreContentResponse> {

    private static final String TAG = "ContentItemManager";
    /**
     * Keys are consecutive list positions starting at 0; getContentList reads items back by those
     * keys.
     */
    protected final Map<Integer, T> mData;
    protected boolean isLastPage;
    final CategoryType mCategoryType;
    /**
     * The page currently requested, or 0 when no request is in flight.
     */
    int mOngoingRequestPage;
    ThemeStoreApiManager mApiManager;
    ThemeStorePreferences mAppPreferences;
    /**
     * The highest page stored so far; 0 before any page arrives.
     */
    protected int mLastPage;

    protected ContentItemManager(CategoryType categoryType) {
        mCategoryType = categoryType;
        // Ordered categories keep insertion order, which lets getAvailableContentSizeTillPage stop
        // early.
        if (Constants.ORDERED_CATEGORY_LIST.contains(mCategoryType))
            mData = new LinkedHashMap<>();
        else
            mData = new HashMap<>();
    }

    protected abstract boolean alreadyExists(T item);

    //region Data Handling
    public final int getAvailableContentSize() {
        return mData.size();
    }

    /**
     * Counts items from pages up to pageNum. In ordered categories items are stored in page order,
     * so the first item from a later page ends the scan.
     */
    public final int getAvailableContentSizeTillPage(int pageNum) {
        boolean isOrderedCategoryList = Constants.ORDERED_CATEGORY_LIST.contains(mCategoryType);
        int itemsCount = 0;
        for (T item : mData.values()) {
            if (item.getPage() <= pageNum)
                itemsCount++;
            else if (isOrderedCategoryList)
                break;
        }
        return itemsCount;
    }

    public final List<Integer> getContentIdList() {
        List<Integer> list = new ArrayList<>();
        list.addAll(mData.keySet());
        return list;
    }

    /**
     * Reads keys 0 to size-1, so any gap in the keys would yield null entries.
     */
    public final List<T> getContentList() {

        int count = mData.size();
        List<T> items = new ArrayList<>();
        for (int i = 0; i < count; i++)
            items.add(mData.get(i));
        return items;
    }

    String getContentUrl(String category) {
        return mAppPreferences.getContentUrl(category);
    }
    //endregion

    public T getData(int position, Map<Integer, ThemeStoreDataManager.DataListener> listenerMap, boolean loadOnScrolling, LayoutType type) {
        T item = null;
        // A missing position returns null and starts a page 1 fetch. For unindexed categories,
        // reaching the last stored item requests page mLastPage + 1 or reports the end of results.
        if (mData.containsKey(position)) {

            if (Constants.UNINDEXED_CATEGORY_LIST.contains(mCategoryType) && (position == mData.size() - 1)) {
                if (!isLastPage) {
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Current page: " + mLastPage + ", Fetching next page.");
                    getDataFromNetwork(mLastPage + 1);
                } else {
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Current page: " + mLastPage + ", Notifying from DM as it is last page.");
                    DMCallback.notifyOnResultEnd(listenerMap, mCategoryType.getCategoryId());
                }
            }

            item = mData.get(position);
        } else
            getDataFromNetwork(1);
        return item;
    }

    public T getData(int position, Map<Integer, ThemeStoreDataManager.DataListener> listenerMap, int categoryId) {
        T item = null;
        if (mData.containsKey(position)) {
            // Pages the same way as the other getData, but only for category-based wallpapers, and
            // it passes the category id to the request.
            if (mCategoryType.equals(CategoryType.CATEGORY_BASED_WALLPAPERS) && position == (mData.size() - 1)) {
                if (!isLastPage) {
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Current page: " + mLastPage + ", categoryId: " + categoryId + ", Fetching next page.");
                    getCategoryBasedDataFromNetwork(mLastPage + 1, categoryId);
                } else {
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Current page: " + mLastPage + ", categoryId: " + categoryId + ", Notifying from DM as it is last page.");
                    DMCallback.notifyOnResultEnd(listenerMap, mCategoryType.getCategoryId());
                }
            }
            item = mData.get(position);
        } else
            getCategoryBasedDataFromNetwork(1, categoryId);
        return item;
    }

    //region Network Handling
    private void getCategoryBasedDataFromNetwork(int nextPageId, int categoryId) {

        // The page is recorded before the URL check, so an empty URL still holds off later
        // requests until removePageFromOngoingRequestList runs.
        if (mOngoingRequestPage == 0) {
            mOngoingRequestPage = nextPageId;
            // Uses the wallpapers content URL for every category id.
            String url = getContentUrl(CategoryType.WALLPAPERS.getName());
            if (!TextUtils.isEmpty(url)) {
                mCategoryType.callContentApi(mApiManager, url, categoryId, nextPageId);
            }
        }
    }

    private void getDataFromNetwork(int nextPageId) {
        if (mOngoingRequestPage == 0) {
            mOngoingRequestPage = nextPageId;
            String url = getContentUrl(mCategoryType.getName());
            if (!TextUtils.isEmpty(url)) {
                mCategoryType.callContentApi(mApiManager, url, nextPageId);
            }
        }
    }

    protected abstract List<T> getItemsFromResponse(R model);

    public void processData(R model, Map<Integer, ThemeStoreDataManager.DataListener> listenerMap) {
        // Any exception is logged and swallowed, and state updated before it is kept.
        try {
            CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Items: " + model);
            // Accepts page 1, which acts as a refresh, or any page beyond mLastPage; repeated or
            // older pages are ignored. Example: with mLastPage at 3, a late page 2 response is
            // dropped.
            if (model != null && (model.getPageNumber() <= 1 || (model.getPageNumber() > mLastPage))) {
                List<T> items = getItemsFromResponse(model);
                CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Items: " + items + ", Page: " + model.getPageNumber() + ", Is last page? " + model.isEor());
                isLastPage = model.isEor();
                if (items != null && items.size() > 0) {
                    // A page 1 response replaces all stored items.
                    if (model.getPageNumber() == 1) {
                        CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Items: " + items + ", Page: " + model.getPageNumber() + ", Clearing Data.");
                        mData.clear();
                    }
                    mLastPage = model.getPageNumber();
                    // New items go after the existing ones. Listeners get the range from this
                    // index to the last key, which is start - 1 when every item was a duplicate.
                    int indexToStartSavingData = mData.size();
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Items: " + items + ", Page: " + model.getPageNumber() + ", Saving new data.");
                    saveData(items, model.getPageNumber(), indexToStartSavingData);
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Items: " + items + ", Page: " + model.getPageNumber() + ", Notifying for on content received.");
                    DMCallback.notifyOnContentDataReceived(listenerMap, indexToStartSavingData, mData.size() - 1, mCategoryType.getCategoryId());
                } else if (mCategoryType.equals(CategoryType.WALLPAPERS))
                    isLastPage = true;
                if (isLastPage)
                    DMCallback.notifyOnResultEnd(listenerMap, mCategoryType.getCategoryId());
            }
        } catch (Exception e) {
            CustomLog.exceptionLog("SteroidException: " + e.getClass().getName(), e);
        }
    }

    public void removePageFromOngoingRequestList() {
        mOngoingRequestPage = 0;
    }

    /**
     * When more than one page was loaded, only page 1 items are kept; their keys stay 0 to n-1
     * because page 1 was saved first. Page 1 is fetched again only when doLoadData is true.
     */
    public void resetData(boolean doLoadData) {
        isLastPage = false;
        if (mLastPage > 1) {
            Iterator<Integer> iterator = mData.keySet().iterator();
            while (iterator.hasNext()) {
                if (mData.get(iterator.next()).getPage() > 1)
                    iterator.remove();
            }
            mLastPage = 1;
        }

        if (doLoadData)
            getDataFromNetwork(1);
    }

    /**
     * Duplicates are skipped without advancing startIndex, so keys stay consecutive.
     */
    final void saveData(List<T> items, int pageNumber, int startIndex) {
        for (T item : items) {
            if (!alreadyExists(item)) {
                item.setPage(pageNumber);
                mData.put(startIndex++, item);
            }
        }
    }

    public void setApiManager(ThemeStoreApiManager apiManager) {
        mApiManager = apiManager;
    }

    public void setAppPreferences(ThemeStorePreferences preferences) {
        mAppPreferences = preferences;
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }
}
