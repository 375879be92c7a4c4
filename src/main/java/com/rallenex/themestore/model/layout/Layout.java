/*
 * Groups the pieces of one screen layout: a LayoutItem, its MetaData, and lists of theme and
 * wallpaper properties. It is a plain holder with no JSON annotations. Each getter returns the
 * very object or list last passed to its setter, and any part never set reads as null.
 */
package com.rallenex.themestore.model.layout;

import java.util.List;

public class Layout {

    private LayoutItem mLayoutItem;

    private MetaData mMetaData;

    private List<ThemeProperties> mThemeProperties;

    private List<WallpaperProperties> mWallpaperProperties;

    public LayoutItem getLayoutItem() {
        return mLayoutItem;
    }

    public MetaData getMetaData() {
        return mMetaData;
    }

    public List<ThemeProperties> getThemeProperties() {
        return mThemeProperties;
    }

    public List<WallpaperProperties> getWallpaperProperties() {
        return mWallpaperProperties;
    }

    public void setLayoutItem(LayoutItem layoutItem) {
        mLayoutItem = layoutItem;
    }

    public void setMetaData(MetaData metaData) {
        mMetaData = metaData;
    }

    public void setThemeProperties(List<ThemeProperties> themeProperties) {
        mThemeProperties = themeProperties;
    }

    public void setWallpaperProperties(List<WallpaperProperties> wallpaperProperties) {
        mWallpaperProperties = wallpaperProperties;
    }
}
