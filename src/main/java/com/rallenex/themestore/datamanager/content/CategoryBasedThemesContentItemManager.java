/*
 * Manages category-based theme content: it skips themes whose nonzero id is already stored, and
 * its reset clears everything, including page and in-flight request state.
 */
package com.rallenex.themestore.datamanager.content;

import com.rallenex.themestore.model.theme.ThemeContent;
import com.rallenex.themestore.model.theme.ThemeItems;
import com.rallenex.themestore.utilities.CategoryType;

import java.util.List;

public class CategoryBasedThemesContentItemManager extends ContentItemManager<ThemeContent, ThemeItems> {

    public CategoryBasedThemesContentItemManager(CategoryType categoryType) {
        super(categoryType);
    }

    @Override
    protected boolean alreadyExists(ThemeContent item) {

        // An id of 0 never counts as a duplicate; any other id is checked against each stored item
        // in turn.
        if (item.getId() != 0)
            for (ThemeContent content : mData.values())
                if (item.getId() == content.getId())
                    return true;
        return false;
    }

    @Override
    protected List<ThemeContent> getItemsFromResponse(ThemeItems response) {
        // Null means no items, which processData treats like an empty page.
        if (response.getThemes() == null)
            return null;
        else
            return response.getThemes().getItems();
    }

    /**
     * Unlike the base reset, this clears every page and the in-flight request marker and does not
     * fetch again.
     */
    @Override
    public void resetData(boolean doLoadData) {
        isLastPage = false;
        mLastPage = 0;
        mData.clear();
        removePageFromOngoingRequestList();
    }
}
