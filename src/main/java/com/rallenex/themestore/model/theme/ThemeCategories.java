package com.rallenex.themestore.model.theme;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

import java.util.List;

/**
 * Both lists start as null and stay null until set or filled, so callers must check for null.
 */
public class ThemeCategories {

    @a_2
    @c_2(a = "tags")
    private List<String> tags = null;

    @a_2
    @c_2(a = "items")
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
