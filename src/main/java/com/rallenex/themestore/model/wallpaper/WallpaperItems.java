/*
 * Response wrapper that holds the wallpapers JSON key as a Wallpapers block and adds a getter and
 * setter for it. The block is null if the key is absent.
 */
package com.rallenex.themestore.model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentResponse;

public class WallpaperItems extends ThemeStoreContentResponse {

    @SerializedName("wallpapers")
    @Expose
    private Wallpapers wallpapers;

    public Wallpapers getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(Wallpapers wallpapers) {
        this.wallpapers = wallpapers;
    }

}
