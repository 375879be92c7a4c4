/*
 * Handles paged theme category cards, telling duplicates apart by category id and taking items
 * from the category container in each response.
 */
package com.rallenex.themestore.datamanager.content;

import com.rallenex.themestore.model.theme.ThemeCategoryContent;
import com.rallenex.themestore.model.theme.ThemeCategoryItems;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class ThemesCategoryContentItemManager extends ContentItemManager<ThemeCategoryContent, ThemeCategoryItems> {

    public ThemesCategoryContentItemManager( CategoryType categoryType ) {
        super(categoryType);
    }

    /**
     * Linear scan over cached items; an item with category id 0 never counts as a duplicate, so
     * such items are always saved.
     */
    @Override
    protected boolean alreadyExists( ThemeCategoryContent itemCardContent ) {
        boolean exists = false;

        if( itemCardContent.getCatId() != 0 ) {
            for( ThemeCategoryContent savedItem : mData.values() ) {
                if( itemCardContent.getCatId() == savedItem.getCatId() ) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Returns null when the response has no category container, which callers treat as no items.
     */
    @Override
    protected List<ThemeCategoryContent> getItemsFromResponse(ThemeCategoryItems response) {
        return response.getThemesCategorys() == null ? null : response.getThemesCategorys().getItems();
    }
}
