package com.rallenex.themestore.model.layout;

import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.model.ThemeStoreBaseCard;

import java.util.List;
import java.util.Objects;

/**
 * Only categoryType and layoutId decide equality; the card lists and the other fields are ignored
 * there.
 */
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
     * Hashes layoutId and both card lists.
     */
    @Override
    public int hashCode() {
        return Objects.hash(layoutId, mUnRepeatedList, mRepeatedList);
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
            // Enum values are compared by identity, and layoutId is compared ignoring case, e.g.
            // "Home" equals "HOME". A null layoutId on this object throws NullPointerException.
            if (this.categoryType != layoutItem.categoryType || !this.layoutId.equalsIgnoreCase(layoutItem.layoutId)) {
                equal = false;
            }
        }
        return equal;
    }


}
