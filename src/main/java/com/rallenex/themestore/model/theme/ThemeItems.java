/*
 * Wraps a content response whose "themes" JSON object becomes a Themes instance. The field is null
 * if the response omits that key.
 */
package com.rallenex.themestore.model.theme;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rallenex.themestore.model.ThemeStoreContentResponse;
import com.rallenex.themestore.model.theme.core.Themes;

public class ThemeItems extends ThemeStoreContentResponse {

    @Expose
    @SerializedName("themes")
    private Themes themes;


    public Themes getThemes() {
        return themes;
    }


    public void setThemes(Themes themes) {
        this.themes = themes;
    }
}
