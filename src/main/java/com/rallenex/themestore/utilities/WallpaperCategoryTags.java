/*
 * Enumerates wallpaper screen tags, each holding a fixed lowercase string that getCategoryName
 * returns, e.g. MY_WALLPAPER gives "my_wallpaper".
 */
package com.rallenex.themestore.utilities;

/**
 * Model Class used for Wallpaper Category Tags.
 */
@SuppressWarnings("ALL")
public enum WallpaperCategoryTags {

    WALLPAPER("wallpaper"),
    CATEGORY("category"),
    MY_WALLPAPER("my_wallpaper"),
    WALLPAPER_DETAIL("wallpaper_detail");

    private String categoryName;

    WallpaperCategoryTags(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return this.categoryName;
    }
}
