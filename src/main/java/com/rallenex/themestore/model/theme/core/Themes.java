/*
 * Gson model for a theme listing that maps the JSON keys items and tags to a list of ThemeContent
 * and a list of strings.
 */
package com.rallenex.themestore.model.theme.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.theme.ThemeContent;

import java.util.List;

public class Themes {

    /**
     * Both lists stay null when the JSON omits their key, so callers must null-check them rather
     * than expect an empty list.
     */
    @SerializedName("items")
    @Expose
    private List<ThemeContent> items = null;

    @SerializedName("tags")
    @Expose
    private List<String> tags = null;

    public List<ThemeContent> getItems() {
        return items;
    }

    public void setItems(List<ThemeContent> items) {
        this.items = items;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}
