/*
 * Base for the data item factories. Each default getter returns null, so a subclass overrides only
 * the kind of manager it builds, and every subclass must supply reset.
 */
package com.rallenex.themestore.datamanager;

import com.rallenex.themestore.datamanager.content.ContentItemManager;
import com.rallenex.themestore.datamanager.layout.LayoutItemManager;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.utilities.CategoryType;
import com.rallenex.themestore.utilities.LayoutType;

abstract class DataItemFactory {

    public abstract void reset();

    /**
     * ContentItemFactory does not override this, so on that factory it returns null.
     */
    LayoutItemManager getLayoutItemManager(LayoutType layoutType, ThemeStoreApiManager apiManager, ThemeStorePreferences appPreferences) {
        return null;
    }

    ContentItemManager getContentItemManager(CategoryType categoryType, ThemeStoreApiManager apiManager, ThemeStorePreferences appPreferences) {
        return null;
    }
}
