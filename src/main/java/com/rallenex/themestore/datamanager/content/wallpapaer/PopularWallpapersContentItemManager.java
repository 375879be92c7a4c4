/*
 * Handles paged popular wallpapers, matching duplicates by nonzero id and taking items from the
 * wallpaper container of each response.
 */
package com.rallenex.themestore.datamanager.content.wallpapaer;

import com.rallenex.themestore.datamanager.content.ContentItemManager;
import com.rallenex.themestore.model.wallpaper.WallpaperContent;
import com.rallenex.themestore.model.wallpaper.WallpaperItems;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class PopularWallpapersContentItemManager extends ContentItemManager<WallpaperContent, WallpaperItems> {

    public PopularWallpapersContentItemManager(CategoryType categoryType ) {
        super(categoryType);
    }

    @Override
    protected boolean alreadyExists( WallpaperContent wallpaperContent ) {
        boolean exists = false;
        if( 0 != wallpaperContent.getId()) {
            for( WallpaperContent savedWallpaperContent : mData.values() ) {
                if( wallpaperContent.getId() == savedWallpaperContent.getId()) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    @Override
    protected List<WallpaperContent> getItemsFromResponse(WallpaperItems response) {
        // Null when the response has no wallpaper container.
        return response.getWallpapers() == null ? null : response.getWallpapers().getItems();
    }

}
