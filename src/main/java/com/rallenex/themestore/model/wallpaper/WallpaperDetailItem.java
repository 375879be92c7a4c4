/*
 * Response wrapper for a single wallpaper's details, taken from the wallpaper JSON key. The getter
 * and setter are named DetailContent, while the field is named wallpaperDetail.
 */
package com.rallenex.themestore.model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentResponse;

public class WallpaperDetailItem extends ThemeStoreContentResponse {

    @SerializedName("wallpaper")
    @Expose
    private WallpaperDetailsContent wallpaperDetail;

    public WallpaperDetailsContent getWallpaperDetailContent() {
        return wallpaperDetail;

    }

    public void setWallpaperDetailContent(WallpaperDetailsContent wallpaperDetail) {
        this.wallpaperDetail = wallpaperDetail;
    }

}
