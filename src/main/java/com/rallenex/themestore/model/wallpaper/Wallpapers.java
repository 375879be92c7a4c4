/*
 * Gson model for a wallpaper page that maps the JSON keys tags and items to a string list and a
 * list of WallpaperContent entries. Either list is null when its key is missing.
 */
package com.rallenex.themestore.model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Wallpapers {
    @SerializedName("tags")
    @Expose
    private List<String> tags = null;
    @SerializedName("items")
    @Expose
    private List<WallpaperContent> items = null;

    public List<WallpaperContent> getItems() {
        return items;
    }

    public void setItems(List<WallpaperContent> items) {
        this.items = items;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
