/*
 * Maps each content category to a numeric id and a name, and lets a caller trigger the matching
 * ThemeStoreApiManager fetch by calling callContentApi on the constant. A constant with a body
 * overrides exactly one overload. Every other overload, and every overload on a constant without a
 * body, is an empty default that does nothing. Lookups by id or name scan values() in declaration
 * order and return null when nothing matches.
 */
package com.rallenex.themestore.utilities;

import com.rallenex.themestore.serviceinterfaces.core.ThemeStoreApiManager;

public enum CategoryType {


    THEMES(30, "theme") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {
            manager.getThemesData(sortBy, pageNo);
        }
    },
    THEMES_CATEGORIES(31, "themecategory") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {
            manager.getThemesCategories(sortBy, pageNo);
        }
    },
    THEME_DETAIL(32, "themedetail") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {
            manager.getThemeDetails(sortBy, pageNo);
        }
    },
    /**
     * The int argument is treated as the category id, and page 1 is always requested.
     */
    CATEGORY_BASED_THEMES(33, "category_based_theme") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int categoryId) {
            manager.getCategoryBasedThemesData(sortBy, 1, categoryId);
        }
    },
    WALLPAPERS(34, "wallpaper") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {
            manager.getWallpapersData(sortBy, pageNo);
        }
    },
    WALLPAPER_CATEGORIES(35, "wallpapercategory") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {
            manager.getWallpapersCategories(sortBy, pageNo);
        }
    },
    WALLPAPER_DETAIL(36, "wallpaperdetail") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {
            manager.getWallpaperDetails(sortBy, pageNo);
        }
    },
    /**
     * Only the four-argument overload does work here, and the manager receives page before
     * categoryId, the reverse of this method's parameter order.
     */
    CATEGORY_BASED_WALLPAPERS(37, "category_based_wallpaper") {
        public void callContentApi(ThemeStoreApiManager manager, String sortBy, int categoryId, int page) {
            manager.getCategoryBasedWallpapersData(sortBy, page, categoryId);
        }
    },
    MY_THEMES(38, "my_themes"),
    MY_WALLPAPERS(39, "my_wallpapers"),
    /**
     * BANNER and ADS use ids 0 and 1, apart from the 30 to 39 content range; ViewUtils compares
     * card item types against the ADS id to skip ad cards.
     */
    BANNER(0, "banner"),
    ADS(1, "ad"),
    REFRESHED_CONTENTS(20, "refreshedContents");


    private final int mCategoryId;
    private final String mName;

    CategoryType(int categoryId, String name) {
        mCategoryId = categoryId;
        mName = name;
    }

    /**
     * Returns the first constant whose id equals categoryId; for example, 34 gives WALLPAPERS and
     * 2 gives null, so callers must handle null.
     */
    public static CategoryType getFromId(int categoryId) {
        for (CategoryType categoryType : values()) {
            if (categoryType.getCategoryId() == categoryId) {
                return categoryType;
            }
        }
        return null;
    }

    /**
     * The match is case-sensitive, so "Wallpaper" gives null; a null name also gives null, because
     * equals(null) is false.
     */
    public static CategoryType getFromName(String name) {
        for (CategoryType categoryType : values()) {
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

    /**
     * These are empty defaults. A constant only acts through the overload whose exact signature it
     * overrides, so calling it with a different argument count silently does nothing.
     */
    public void callContentApi(ThemeStoreApiManager manager, String sortBy) {

    }

    public void callContentApi(ThemeStoreApiManager manager, String sortBy, int pageNo) {

    }

    public void callContentApi(ThemeStoreApiManager manager, String sortBy, int categoryId, int page) {

    }

    public void callSubCategoryContentApi(ThemeStoreApiManager manager, String sortBy, int categoryId, int subcategoryId) {

    }
}
