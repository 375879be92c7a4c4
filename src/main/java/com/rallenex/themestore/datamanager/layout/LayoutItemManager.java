/*
 * Keeps the latest layout for one layout type and the category types its cards use. loadLayout
 * either replays the saved layout to a listener or calls the layout API through mApiManager, so
 * setApiManager must be called first. processData always passes a layout to the listener; only
 * when the layout changed does it store it, build the category list on the first stored layout,
 * and reset the ads manager with the new pattern. resetData clears only the layout, so the
 * category list stays.
 */
package com.rallenex.themestore.datamanager.layout;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.datamanager.content.AdsContentItemManager;
import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.rallenex.themestore.model.layout.LayoutItem;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LayoutItemManager {

    private static final String TAG = "LayoutItemManager";
    private ThemeStoreApiManager mApiManager;
    private LayoutItem mLayoutItem;
    private final LayoutType mLayoutType;
    /**
     * Filled by saveListOfCategories and never cleared here, so it reflects the first stored
     * layout.
     */
    private List<CategoryType> mCategoryTypeList = new ArrayList<>();
    /**
     * Both flags become true on the first stored layout, so later layouts do not rebuild the
     * category list.
     */
    private boolean isThemesListAlreadySet = false;
    private boolean isWallpapersListAlreadySet = false;

    public LayoutItemManager(LayoutType layoutType) {
        mLayoutType = layoutType;
    }

    public void setApiManager( ThemeStoreApiManager apiManager ) {
        mApiManager = apiManager;
    }

    /**
     * Collects distinct non-ad item types from both the unrepeated and repeated card lists; the
     * set removes repeats, and ids with no matching CategoryType are skipped.
     */
    private void saveListOfCategories() {
        Set<Integer> allItemTypes = new HashSet<>();
        if( mLayoutItem != null ) {
            List<ThemeStoreBaseCard> unRepeatedList = mLayoutItem.getUnRepeatedList();
            for( ThemeStoreBaseCard themeStoreBaseCard : unRepeatedList ) {
                if( CategoryType.ADS.getCategoryId() != themeStoreBaseCard.getItemType() ) {
                    allItemTypes.add( themeStoreBaseCard.getItemType() );
                }
            }

            List<ThemeStoreBaseCard> repeatedList = mLayoutItem.getRepeatedList();
            for( ThemeStoreBaseCard themeStoreBaseCard : repeatedList ) {
                if( CategoryType.ADS.getCategoryId() != themeStoreBaseCard.getItemType() ) {
                    allItemTypes.add( themeStoreBaseCard.getItemType() );
                }
            }
        }

        // Set iteration order is not fixed, so the order of the added categories is not fixed
        // either.
        for( Integer itemType : allItemTypes ) {
            CategoryType categoryType = CategoryType.getFromId( itemType );
            if( categoryType != null ) {
                mCategoryTypeList.add( categoryType );
            }
        }
    }

    // ==================================================
    // LayoutItem List
    // ==================================================
    public List<CategoryType> getCategoryTypeList() {
        return mCategoryTypeList;
    }

    public LayoutItem getLayoutItem() {
        return mLayoutItem;
    }

    /**
     * Ask data manager to get the layout.
     * If the layout is already saved and a listener is given, it is delivered directly;
     * otherwise the layout API is called.
     */
    public void loadLayout( ThemeStoreDataManager.DataListener dataListener ) {
        // A null listener forces an API call even when a layout is already saved.
        if( mLayoutItem == null || dataListener == null ) {
            mLayoutType.callLayoutApi( mApiManager );
        } else {
            dataListener.onLayoutDataReceived( mLayoutItem, mLayoutType.getCategoryId());
        }
    }

    public void processData( LayoutItem layoutItem, ThemeStoreDataManager.DataListener dataListener,
                             AdsContentItemManager adsContentItemManager ) {
        // The listener is told first, so even an unchanged layout is delivered.
        if( dataListener != null ) {
            dataListener.onLayoutDataReceived( layoutItem, mLayoutType.getCategoryId() );
        }

        // An equal layout needs no further work, which keeps the ads data from being reset.
        if( mLayoutItem != null && mLayoutItem.equals( layoutItem ) ) {
            CustomLog.d( TAG,"processData: no further action required" );
        } else {
            mLayoutItem = layoutItem;

            if(!isThemesListAlreadySet){
                saveListOfCategories();
                isThemesListAlreadySet = true;
                isWallpapersListAlreadySet = true;
            }

            if(!isWallpapersListAlreadySet){
                saveListOfCategories();
                isWallpapersListAlreadySet = true;
            }

            // Ad data is cleared before the new layout pattern is saved so old placements do not
            // mix with the new ones.
            if( adsContentItemManager != null ) {
                adsContentItemManager.resetData( false );
                adsContentItemManager.saveLayoutPattern( layoutItem );
            }
        }
    }


    /**
     * Only the layout is dropped; the category list and flags remain, so the next loadLayout calls
     * the API.
     */
    public void resetData() {
        mLayoutItem = null;
    }
}
