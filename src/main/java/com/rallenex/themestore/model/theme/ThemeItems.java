package com.rallenex.themestore.model.theme;

import com.google.a.a.a_2;
import com.google.a.a.c_2;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.model.theme.core.Themes;

/**
 * Response holding one Themes object; it is null until it is set or filled.
 */
public class ThemeItems extends ThemeStoreContentResponse {

    @a_2
    @c_2(a = "themes")
    private Themes themes;


    public Themes getThemes() {
        return themes;
    }


    public void setThemes(Themes themes) {
        this.themes = themes;
    }
}
