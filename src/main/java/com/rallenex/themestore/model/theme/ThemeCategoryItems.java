/*
 * Wraps a content response whose "categories" JSON object is parsed into a ThemeCategories. The
 * field stays null when the response lacks that key.
 */
package com.rallenex.themestore.model.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentResponse;

public class ThemeCategoryItems extends ThemeStoreContentResponse {

    @Expose
    @SerializedName("categories")
    private ThemeCategories themesCategorys;


    public ThemeCategories getThemesCategorys() {
        return themesCategorys;
    }


    public void setThemesCategorys(ThemeCategories themesCategorys) {
        this.themesCategorys = themesCategorys;
    }
}
