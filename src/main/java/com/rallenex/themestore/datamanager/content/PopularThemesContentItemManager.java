/*
 * Manages popular theme content: a theme counts as a duplicate when its nonzero id is already
 * stored, and a language change drops the stored items.
 */
package com.rallenex.themestore.datamanager.content;

import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class PopularThemesContentItemManager extends ContentItemManager<ThemeContent, ThemeItems> {

    public PopularThemesContentItemManager(CategoryType categoryType) {
        super(categoryType);
    }

    @Override
    protected boolean alreadyExists(ThemeContent item) {

        // Id 0 is never treated as a duplicate; any other id is compared against all stored
        // themes.
        if (item.getId() != 0)
            for (ThemeContent videoContent : mData.values())
                if (item.getId() == videoContent.getId())
                    return true;
        return false;
    }

    @Override
    protected List<ThemeContent> getItemsFromResponse(ThemeItems response) {
        if (response.getThemes() == null)
            return null;
        else
            return response.getThemes().getItems();
    }


    /**
     * Clears items only. mLastPage, isLastPage and the in-flight request marker keep their values,
     * so processData still ignores pages at or below mLastPage, except page 1.
     */
    public void resetDataWhenLanguageChange() {
        mData.clear();
    }

}
