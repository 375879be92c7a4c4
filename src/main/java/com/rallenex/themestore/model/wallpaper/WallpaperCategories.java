/*
 * Gson model for the categories block that maps the JSON keys tags and items to a string list and
 * a list of WallpaperCategoryContent. Either list stays null when its key is absent.
 */
package com.rallenex.themestore.model.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WallpaperCategories {
    @SerializedName("tags")
    @Expose
    private List<String> tags = null;
    @SerializedName("items")
    @Expose
    private List<WallpaperCategoryContent> items = null;

    public List<WallpaperCategoryContent> getItems() {
        return items;
    }

    public void setItems(List<WallpaperCategoryContent> items) {
        this.items = items;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}
