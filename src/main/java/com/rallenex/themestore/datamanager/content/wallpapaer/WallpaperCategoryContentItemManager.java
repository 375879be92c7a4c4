/*
 * Handles paged wallpaper category cards, using the category id to spot items already cached and
 * taking items from the categories container of each response.
 */
package com.rallenex.themestore.datamanager.content.wallpapaer;

import com.rallenex.themestore.datamanager.content.ContentItemManager;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryContent;
import com.rallenex.themestore.model.wallpaper.WallpaperCategoryItems;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class WallpaperCategoryContentItemManager extends ContentItemManager<WallpaperCategoryContent, WallpaperCategoryItems> {

    public WallpaperCategoryContentItemManager(CategoryType categoryType) {
        super(categoryType);
    }

    @Override
    protected boolean alreadyExists( WallpaperCategoryContent wallpaperCategoryContent ) {
        boolean exists = false;

        if( wallpaperCategoryContent.getCatId() != 0 ) {
            for( WallpaperCategoryContent savedWallpaperCategoryContent : mData.values() ) {
                if( wallpaperCategoryContent.getCatId() == savedWallpaperCategoryContent.getCatId() ) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    @Override
    protected List<WallpaperCategoryContent> getItemsFromResponse(WallpaperCategoryItems response) {
        // Null is returned when the response lacks the categories container, leaving nothing to
        // save.
        return response.getWallpaperCategories() == null ? null : response.getWallpaperCategories().getItems();
    }
}
