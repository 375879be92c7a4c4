/*
 * Response wrapper whose categories JSON key holds a WallpaperCategories block. It adds only a
 * getter, so only Gson ever sets the field.
 */
package com.rallenex.themestore.model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentResponse;

public class WallpaperCategoryItems extends ThemeStoreContentResponse {

    @SerializedName("categories")
    @Expose
    private WallpaperCategories wallpaperCategories;

    public WallpaperCategories getWallpaperCategories() {
        return wallpaperCategories;
    }
}
