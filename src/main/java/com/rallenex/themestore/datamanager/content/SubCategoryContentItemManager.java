/*
 * Pages content for one selected subcategory at a time, caching items by position in the inherited
 * mData map. getSubCategoryData serves cached items and starts fetches: reading the last cached
 * position asks for the next page, and asking for a different subcategory wipes the cache and
 * requests page 1. Responses arrive through processSubCategory, which drops stale pages and pages
 * for other subcategories, appends the rest through saveData, and tells listeners the new index
 * range and when results end. mSubCategoryId, mLastPage, isLastPage and mOngoingRequestPage are
 * shared between the request path and the response path.
 */
package com.rallenex.themestore.datamanager.content;

import android.text.TextUtils;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.datamanager.utils.DMCallback;
import com.rallenex.themestore.model.ThemeStoreContentData;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.List;
import java.util.Map;

public abstract  class SubCategoryContentItemManager<T extends ThemeStoreContentData, R extends ThemeStoreContentResponse>
        extends ContentItemManager<T, R> {

    private static final String TAG = "SubCategoryContentItemManager";
    /**
     * -1 means no subcategory is chosen yet; getSubCategoryData then loads it from the
     * "themes_selected_category" preference, and processSubCategory accepts a response for any
     * subcategory.
     */
    int mSubCategoryId = -1;

    SubCategoryContentItemManager(CategoryType categoryType) {
        super(categoryType);
    }

    /**
     * Only one page request runs at a time: nothing is sent while mOngoingRequestPage is nonzero.
     */
    private void getDataFromNetwork(int subCategoryId, int pageNumber) {
        if (mOngoingRequestPage == 0) {
            // Skips pages already loaded for this subcategory, e.g. with mLastPage 3 a request for
            // page 2 does nothing.
            if (mSubCategoryId == subCategoryId && pageNumber <= mLastPage) {
                return;
            }

            // Marks the page as in flight before the call, so repeated scrolls do not send it
            // twice.
            mOngoingRequestPage = pageNumber;
            String contentUrl = getContentUrl(mCategoryType.getName());
            if (!TextUtils.isEmpty(contentUrl)) {
                // Subcategory 0 uses the category-wide content API instead of the per-subcategory
                // one.
                if (subCategoryId != 0) {
                    mCategoryType.callSubCategoryContentApi(mApiManager, contentUrl, subCategoryId, pageNumber);
                } else {
                    mCategoryType.callContentApi(mApiManager, contentUrl, pageNumber);
                }
            }
        }
    }

    private void resetSubcategoryData() {
        mSubCategoryId = -1;
        isLastPage = false;
        mLastPage = 0;
        mData.clear();
        removePageFromOngoingRequestList();
    }

    /**
     * Returns the cached item at position, or null while data for it is being fetched.
     */
    public T getSubCategoryData(int subCategoryId, int position,
                                Map<Integer, ThemeStoreDataManager.SubCategoryDataListener> listener,
                                boolean isForOfflineAvailabilityCheck, LayoutType layoutType) {
        if (mSubCategoryId == -1) {
            mSubCategoryId = mAppPreferences.getInt("themes_selected_category");
        }
        if (mSubCategoryId == subCategoryId) {
            if (mData.containsKey(position)) {
                // Reaching the last cached index starts a prefetch, e.g. with 20 items cached,
                // position 19 requests page mLastPage + 1.
                if (position == mData.size() - 1) {
                    if (!isLastPage) {
                        boolean isItThemesOffline = isForOfflineAvailabilityCheck
                                && LayoutType.THEMES.equals(layoutType );

                        // The fetch is skipped only for an offline availability check on the
                        // THEMES layout.
                        if (!isForOfflineAvailabilityCheck || !isItThemesOffline) {
                            CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Subcategory: " + subCategoryId + ", Current page: " + mLastPage + ", Fetching next page.");
                            getDataFromNetwork(subCategoryId, mLastPage + 1);
                        }
                    } else {
                        CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Subcategory: " + subCategoryId + ", Current page: " + mLastPage + ", Notifying from DM as it is last page.");
                        DMCallback.notifyOnResultEnd(listener,
                                mCategoryType.getCategoryId(), subCategoryId);
                    }
                }
                return mData.get(position);
            }
            // Position not cached yet for the current subcategory, so the next page is requested.
            getDataFromNetwork(subCategoryId, mLastPage + 1);
        } else {
            // Reset must come first because it sets mSubCategoryId back to -1 before the new id is
            // stored.
            resetSubcategoryData();
            mSubCategoryId = subCategoryId;
            getDataFromNetwork(subCategoryId, 1);
        }
        return null;
    }

    public void setSubCategoryId(int subCategoryId) {
        mSubCategoryId = subCategoryId;
    }

    public void processSubCategory(int subCategoryId, R response,
                                   Map<Integer, ThemeStoreDataManager.SubCategoryDataListener> listener) {
        try {
            CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Prev subcategory: " + mSubCategoryId + ", Subcategory: " + subCategoryId + ", Items: " + response);
            // Page 1 always passes this check, so a fresh first page replaces the cache, while
            // later pages at or below mLastPage are ignored.
            if (response == null
                    || (response.getPageNumber() > 1 && response.getPageNumber() <= mLastPage)) {
                return;
            }
            // Drops a response for another subcategory unless none is selected yet.
            if (subCategoryId != mSubCategoryId && mSubCategoryId != -1) {
                return;
            }
            List<T> items = getItemsFromResponse(response);
            CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Prev subcategory: " + mSubCategoryId + ", Subcategory: " + subCategoryId + ", Items: " + items + ", Page: " + response.getPageNumber() + ", Is last page? " + response.isEor());
            mSubCategoryId = subCategoryId;
            isLastPage = response.isEor();

            if (items != null && !items.isEmpty()) {
                // A first page means new data, so older items are cleared before saving.
                if (response.getPageNumber() == 1) {
                    CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Items: " + items + ", Page: " + response.getPageNumber() + ", Clearing Data.");
                    mData.clear();
                }

                mLastPage = response.getPageNumber();
                // Items are appended from the current size, e.g. 20 cached and 10 new gives a
                // notified range 20 to 29, or less if saveData skips duplicates.
                int startIndex = mData.size();
                CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Subcategory: " + mSubCategoryId + ", Items: " + items + ", Page: " + response.getPageNumber() + ", Saving new data.");
                saveData(items, response.getPageNumber(), startIndex);
                CustomLog.network(TAG, "Category: " + mCategoryType.getName() + ", Subcategory: " + mSubCategoryId + ", Items: " + items + ", Page: " + response.getPageNumber() + ", Notifying for on content received.");
                DMCallback.notifyOnContentDataReceived(listener, startIndex, mData.size() - 1,
                        mCategoryType.getCategoryId(), mSubCategoryId);
            }
            // Result end is reported even when the last page holds no items.
            if (isLastPage) {
                DMCallback.notifyOnResultEnd(listener,
                        mCategoryType.getCategoryId(), subCategoryId);
            }
        } catch (Exception e) {
            // Any exception while processing is logged and swallowed, so listeners get no notice.
            String exception = "SteroidException: " + e.getClass().getName();
            CustomLog.exceptionLog(exception, e);
        }
    }

    /**
     * The force flag is ignored; every reset clears the subcategory, page state and cache.
     */
    @Override
    public void resetData(boolean force) {
        resetSubcategoryData();
    }

}
