/*
 * Describes one layout section: its category type and layout id, a category number, a
 * download-count flag, sub-categories and two card lists. Two items count as the same when they
 * share the category type and their layout ids match ignoring case. Every other field is left out
 * of equals and hashCode, so items that differ only in lists or flags are equal and land in the
 * same hash bucket.
 */
package com.rallenex.themestore.model.layout;

import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.model.ThemeStoreBaseCard;

import java.util.List;
import java.util.Objects;

public class LayoutItem {

    private ThemeStoreBaseEvent.EventCategory categoryType;

    private String layoutId;

    private int mCategoryId;

    private boolean mHideDownloadCount;

    private List<ThemeStoreBaseCard> mRepeatedList;

    private List<SubCategory> mSubCategories;

    private List<ThemeStoreBaseCard> mUnRepeatedList;

    public int getCategoryId() {
        return mCategoryId;
    }

    public ThemeStoreBaseEvent.EventCategory getCategoryType() {
        return categoryType;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public List<ThemeStoreBaseCard> getRepeatedList() {
        return mRepeatedList;
    }

    public List<SubCategory> getSubCategories() {
        return mSubCategories;
    }

    public List<ThemeStoreBaseCard> getUnRepeatedList() {
        return mUnRepeatedList;
    }

    public boolean isHideDownloadCount() {
        return mHideDownloadCount;
    }


    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setCategoryType(ThemeStoreBaseEvent.EventCategory categoryType) {
        this.categoryType = categoryType;
    }

    public void setHideDownloadCount(boolean hideDownloadCount) {
        mHideDownloadCount = hideDownloadCount;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setRepeatedList(List<ThemeStoreBaseCard> repeatedList) {
        mRepeatedList = repeatedList;
    }

    public void setSubCategories(List<SubCategory> subCategories) {
        mSubCategories = subCategories;
    }

    public void setUnRepeatedList(List<ThemeStoreBaseCard> unRepeatedList) {
        mUnRepeatedList = unRepeatedList;
    }


    /**
     * Hashes categoryType and layoutId, the latter ignoring case, to match equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(categoryType, caseInsensitiveHash(layoutId));
    }

    /**
     * Folds each code point through toUpperCase and then toLowerCase before the usual 31*h + c
     * step, so ids that equalsIgnoreCase treats as equal also hash alike. For example, "Ab" and
     * "aB" both give 97, then 31*97+98 = 3105. A null id hashes to 0.
     */
    private static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            equal = true;
        } else if (!(obj instanceof LayoutItem)) {
            equal = false;
        } else {
            LayoutItem layoutItem = (LayoutItem) obj;
            // categoryType is compared by identity. equalsIgnoreCase is called on this item's own
            // layoutId, so that id must be non-null whenever the other object is a different
            // LayoutItem. A null id on the other side just makes the result false.
            if (this.categoryType != layoutItem.categoryType || !this.layoutId.equalsIgnoreCase(layoutItem.layoutId)) {
                equal = false;
            }
        }
        return equal;
    }


}
