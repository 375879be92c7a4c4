/*
 * Holds the theme category listing parsed from JSON: a list of tag strings and a list of
 * ThemeCategoryContent entries. Both start as null, and a key missing from the JSON leaves its
 * list null, so callers must check before iterating.
 */
package com.rallenex.themestore.model.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeCategories {

    @Expose
    @SerializedName("tags")
    private List<String> tags = null;

    @Expose
    @SerializedName("items")
    private List<ThemeCategoryContent> items = null;

    public List<ThemeCategoryContent> getItems() {
        return items;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setItems(List<ThemeCategoryContent> items) {
        this.items = items;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}
