/*
 * Wraps a content response whose "theme" JSON object is parsed into a ThemeDetailContent, reached
 * through getThemeDetailContent and setThemeDetailContent. The value is null when the response has
 * no "theme" key.
 */
package com.rallenex.themestore.model.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.service.model.ThemeDetailContent;

public class ThemeDetailItem extends ThemeStoreContentResponse {

    @Expose
    @SerializedName("theme")
    private ThemeDetailContent themesDetail;


    public ThemeDetailContent getThemeDetailContent() {
        return themesDetail;
    }

    public void setThemeDetailContent(ThemeDetailContent theme) {
        this.themesDetail = theme;
    }
}
