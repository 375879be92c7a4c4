/*
 * Handles paged wallpapers for a category, treating items with the same nonzero id as duplicates
 * and adding its own reset of the page state.
 */
package com.rallenex.themestore.datamanager.content.wallpapaer;

import com.rallenex.themestore.datamanager.content.ContentItemManager;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class CategoryBasedWallpapersContentItemManager extends ContentItemManager<WallpaperContent, WallpaperItems> {

    public CategoryBasedWallpapersContentItemManager(CategoryType categoryType) {
        super(categoryType);
    }

    @Override
    protected boolean alreadyExists( WallpaperContent wallpaperContent ) {
        boolean exists = false;
        if( 0 != wallpaperContent.getId()) {
            for( WallpaperContent savedESWallpaperContent : mData.values() ) {
                if( wallpaperContent.getId() == savedESWallpaperContent.getId()) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    @Override
    protected List<WallpaperContent> getItemsFromResponse(WallpaperItems response) {
        // Returns null when the response carries no wallpaper container.
        return response.getWallpapers() == null ? null : response.getWallpapers().getItems();
    }

    @Override
    public void resetData( boolean force ) {
        isLastPage = false;
        mLastPage = 0;
        mData.clear();
        removePageFromOngoingRequestList();
    }
}
