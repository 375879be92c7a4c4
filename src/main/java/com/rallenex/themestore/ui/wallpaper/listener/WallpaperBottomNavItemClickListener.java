/*
 * Click callbacks for wallpaper items: the popular and my-wallpapers items pass the content and
 * its position, and the popular detail item passes a list of drawables.
 */
package com.rallenex.themestore.ui.wallpaper.listener;

import android.graphics.drawable.Drawable;

import com.rallenex.themestore.model.wallpaper.WallpaperContent;

import java.util.List;

public interface WallpaperBottomNavItemClickListener {
    void onPopularItemClicked(WallpaperContent wallpaperContent, int position);
    void onMyWallpapersItemClicked(WallpaperContent wallpaperContent, int position);
    void onPopularDetailItemClicked(List<Drawable> drawableList);
}
