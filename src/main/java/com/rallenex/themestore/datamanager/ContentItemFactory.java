/*
 * Hands out one ContentItemManager per category id, creating it on first request and returning the
 * cached instance afterwards. getInstance builds the singleton lazily, using double-checked
 * locking over a volatile field. A separate map caches ad managers per layout category id. reset
 * drops only the content managers: the next request rebuilds the map and creates fresh managers,
 * while ad managers survive.
 */
package com.rallenex.themestore.datamanager;

import android.content.Context;

import com.rallenex.themestore.datamanager.content.AdsContentItemManager;
import com.rallenex.themestore.datamanager.content.CategoryBasedThemesContentItemManager;
import com.rallenex.themestore.datamanager.content.ContentItemManager;
import com.rallenex.themestore.datamanager.content.PopularThemesContentItemManager;
import com.rallenex.themestore.datamanager.content.ThemesCategoryContentItemManager;
import com.rallenex.themestore.datamanager.content.wallpapaer.CategoryBasedWallpapersContentItemManager;
import com.rallenex.themestore.datamanager.content.wallpapaer.PopularWallpapersContentItemManager;
import com.rallenex.themestore.datamanager.content.wallpapaer.WallpaperCategoryContentItemManager;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.HashMap;
import java.util.Map;

class ContentItemFactory extends DataItemFactory {

    private static volatile ContentItemFactory instance;

    /**
     * Keyed by getCategoryId(), so two category types with the same id would share one manager.
     * reset sets it to null and the getter recreates it.
     */
    private Map<Integer, ContentItemManager> mContentItems = new HashMap<>();
    private Map<Integer, AdsContentItemManager> mAdsContentItems = new HashMap<>();

    /**
     * Throws if the singleton already exists, so a second instance cannot be built even by a path
     * that skips getInstance.
     */
    private ContentItemFactory() {
        if (null != instance) {
            throw new IllegalStateException("Instance already exists.");
        }
    }

    static ContentItemFactory getInstance() {
        if (null == instance) {
            synchronized (ContentItemFactory.class) {
                if (null == instance) {
                    instance = new ContentItemFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The context and layout type are used only when the manager is first created; later calls
     * with the same id get the existing one back.
     */
    AdsContentItemManager getAdContentItemManager(Context context, LayoutType layoutType) {
        if (null == mAdsContentItems) {
            mAdsContentItems = new HashMap<>();
        }

        if (!mAdsContentItems.containsKey(layoutType.getCategoryId())) {
            AdsContentItemManager contentItem = new AdsContentItemManager(context, layoutType);
            mAdsContentItems.put(layoutType.getCategoryId(), contentItem);
        }

        return mAdsContentItems.get(layoutType.getCategoryId());
    }

    @Override
    ContentItemManager getContentItemManager(CategoryType categoryType, ThemeStoreApiManager apiManager, ThemeStorePreferences appPreferences) {
        if (null == mContentItems) {
            mContentItems = new HashMap<>();
        }

        // Stays null for any category type the switch does not handle; that null is returned and
        // not cached, so each such call tries again.
        ContentItemManager contentItem = null;
        if (!mContentItems.containsKey(categoryType.getCategoryId())) {
            switch (categoryType) {
                case THEMES: {
                    contentItem = new PopularThemesContentItemManager(categoryType);
                    break;
                }
                case CATEGORY_BASED_THEMES: {
                    contentItem = new CategoryBasedThemesContentItemManager(categoryType);
                    break;
                }
                case THEMES_CATEGORIES: {
                    contentItem = new ThemesCategoryContentItemManager(categoryType);
                    break;
                }
                case WALLPAPERS: {
                    contentItem = new PopularWallpapersContentItemManager(categoryType);
                    break;
                }
                case WALLPAPER_CATEGORIES: {
                    contentItem = new WallpaperCategoryContentItemManager(categoryType);
                    break;
                }
                case CATEGORY_BASED_WALLPAPERS: {
                    contentItem = new CategoryBasedWallpapersContentItemManager(categoryType);
                    break;
                }
                default:
                    break;
            }

            // The API manager and preferences are attached only at creation; for a cached manager
            // the arguments of later calls are ignored. Example: two THEMES requests return the
            // same PopularThemesContentItemManager, configured with the first call's arguments.
            if (null != contentItem) {
                mContentItems.put(categoryType.getCategoryId(), contentItem);
                contentItem.setApiManager(apiManager);
                contentItem.setAppPreferences(appPreferences);
            }

        } else {
            contentItem = mContentItems.get(categoryType.getCategoryId());
        }

        return contentItem;
    }

    @Override
    public void reset() {
        if (null != mContentItems) {
            mContentItems.clear();
        }
        // Nulling the map relies on the null check in getContentItemManager to rebuild it;
        // mAdsContentItems is left untouched.
        mContentItems = null;
    }
}
