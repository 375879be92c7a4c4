package com.rallenex.themestore.model.theme;

import com.google.a.a.a_2;
import com.google.a.a.c_2;
import com.rallenex.themestore.model.ThemeStoreContentResponse;

/**
 * Response holding one ThemeCategories object; it is null until it is set or filled.
 */
public class ThemeCategoryItems extends ThemeStoreContentResponse {

    @a_2
    @c_2(a = "categories")
    private ThemeCategories themesCategorys;


    public ThemeCategories getThemesCategorys() {
        return themesCategorys;
    }


    public void setThemesCategorys(ThemeCategories themesCategorys) {
        this.themesCategorys = themesCategorys;
    }
}
