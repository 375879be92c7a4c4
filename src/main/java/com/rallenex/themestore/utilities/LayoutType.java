/*
 * Maps each layout kind to a numeric id and a name, and lets a caller request that layout from
 * ThemeStoreApiManager through callLayoutApi. Only THEME_CATEGORIES and CATEGORY_BASED_THEMES
 * issue a request; every other constant, with or without a body, does nothing. getFromId and
 * getFromName scan values() in declaration order and return null when nothing matches.
 */
package com.rallenex.themestore.utilities;

import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;

public enum LayoutType {

    THEMES(201, "themes") {
        public void callLayoutApi(ThemeStoreApiManager manager) {
            /* Do nothing */
        }
    },
    THEME_CATEGORIES(202, "theme_categories") {
        public void callLayoutApi(ThemeStoreApiManager manager) {
            manager.getThemeCategoriesLayout();
        }
    },
    CATEGORY_BASED_THEMES(204, "category_based_themes") {
        public void callLayoutApi(ThemeStoreApiManager manager) {
            manager.getThemeCategoryDetailLayout();
        }
    },
    /**
     * TDA and WDA have no body, so they inherit the empty base callLayoutApi.
     */
    TDA(207, "theme_details_ad"),
    WALLPAPERS(208, "wallpapers") {
          public void callLayoutApi(ThemeStoreApiManager manager) {
            /* Do nothing */
        }
    },
    WALLPAPER_CATEGORIES(209, "wallpaper_categories") {
        public void callLayoutApi(ThemeStoreApiManager manager) {
            /* Do nothing */
        }
    },
    CATEGORY_BASED_WALLPAPERS(211, "category_based_wallpapers") {
        public void callLayoutApi(ThemeStoreApiManager manager) {
            /* Do nothing */
        }
    },
    WDA(212, "wallpaper_details_ad");

    /**
     * Despite its name, this field holds the layout id (201 to 212), not a CategoryType id.
     */
    private final int mCategoryId;
    private final String mName;

    LayoutType(int categoryId, String name) {
        mCategoryId = categoryId;
        mName = name;
    }

    public static LayoutType getFromId(int categoryId) {
        for (LayoutType categoryType : values()) {
            if (categoryType.getCategoryId() == categoryId) {
                return categoryType;
            }
        }
        return null;
    }

    /**
     * The match is case-sensitive; a null name returns null rather than throwing.
     */
    public static LayoutType getFromName(String name) {
        for (LayoutType categoryType : values()) {
            if (categoryType.getName().equals(name)) {
                return categoryType;
            }
        }
        return null;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }

    public void callLayoutApi(ThemeStoreApiManager manager) {

    }

}
