/*
 * Lazily created singleton that caches one LayoutItemManager per layout category id. It builds
 * each manager on its first request and reuses it afterwards, and reset discards every cached
 * manager.
 */
package com.rallenex.themestore.datamanager;

import com.rallenex.themestore.datamanager.layout.LayoutItemManager;
import com.rallenex.themestore.preferences.ThemeStorePreferences;
import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.HashMap;
import java.util.Map;

class LayoutItemFactory extends DataItemFactory {

    private static volatile LayoutItemFactory instance;

    private Map<Integer, LayoutItemManager> mLayoutItems = new HashMap<>();

    /**
     * Throws if the singleton already exists, so only getInstance's first call can construct it.
     */
    private LayoutItemFactory() {
        if (null != instance) {
            throw new IllegalStateException("Instance already exists.");
        }
    }

    static LayoutItemFactory getInstance() {
        if (null == instance) {
            synchronized (LayoutItemFactory.class) {
                if (null == instance) {
                    instance = new LayoutItemFactory();
                }
            }
        }
        return instance;
    }

    @Override
    LayoutItemManager getLayoutItemManager(LayoutType layoutType, ThemeStoreApiManager apiManager, ThemeStorePreferences appPreferences) {
        if (null == mLayoutItems) {
            mLayoutItems = new HashMap<>();
        }

        // Only a newly created manager receives apiManager; a cached one keeps the manager from
        // its first request.
        if (!mLayoutItems.containsKey(layoutType.getCategoryId())) {
            LayoutItemManager layoutItem = new LayoutItemManager(layoutType);
            mLayoutItems.put(layoutType.getCategoryId(), layoutItem);
            layoutItem.setApiManager(apiManager);
        }

        return mLayoutItems.get(layoutType.getCategoryId());
    }

    @Override
    public void reset() {
        if (null != mLayoutItems) {
            mLayoutItems.clear();
        }
        // The null map is rebuilt by the check at the top of getLayoutItemManager, so the next
        // request creates fresh managers.
        mLayoutItems = null;
    }
}
