/*
 * Callback through which cleanUp receives the fetched id lookup.
 */
package com.rallenex.themestore.utilities;

public interface WallpaperCleanUpListener {
    void onDataFetched(WallpapersCollection wallpapersCollection);
}
