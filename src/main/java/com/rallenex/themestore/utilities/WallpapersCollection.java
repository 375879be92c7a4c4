/*
 * Wraps the fetched items array; getRssAnum(i) casts item i to WallpaperDetailItem and returns its
 * detail content id, or 0 when that content is null.
 */
package com.rallenex.themestore.utilities;

import com.rallenex.themestore.model.wallpaper.WallpaperDetailItem;

public class WallpapersCollection {

    private final Object[] mItems;

    public WallpapersCollection(Object[] data) {
        mItems = data;
    }

    public long getRssAnum(int position) {
        return ((WallpaperDetailItem) mItems[position]).getWallpaperDetailContent() != null ? ((WallpaperDetailItem) mItems[position]).getWallpaperDetailContent().getId() : 0;
    }
}
