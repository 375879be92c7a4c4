/*
 * Declares the callbacks a themes screen fires when a popular theme, a "my theme" entry at a list
 * position, or a popular theme's detail is tapped, passing a tag, content or Bundle and drawables.
 */
package com.rallenex.themestore.ui.themes.listener;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.service.model.ThemeDetailContent;

import java.util.List;

public interface ThemesBottomNavItemClickListener {

    void onPopularItemClicked(String tag, ThemeContent themeContent);

    void onMyThemeItemClicked(String tag, ThemeDetailContent themeDetailContent, int position);

    void onPopularDetailItemClicked(Bundle bundle, List<Drawable> itemList);
}
