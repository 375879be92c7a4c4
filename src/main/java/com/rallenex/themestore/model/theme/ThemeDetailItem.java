package com.rallenex.themestore.model.theme;

import com.google.a.a.a_2;
import com.google.a.a.c_2;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.service.model.ThemeDetailContent;

/**
 * Wraps a single ThemeDetailContent; the getter and setter names differ from the field name.
 */
public class ThemeDetailItem extends ThemeStoreContentResponse {

    @a_2
    @c_2(a = "theme")
    private ThemeDetailContent themesDetail;


    public ThemeDetailContent getThemeDetailContent() {
        return themesDetail;
    }

    public void setThemeDetailContent(ThemeDetailContent theme) {
        this.themesDetail = theme;
    }
}
