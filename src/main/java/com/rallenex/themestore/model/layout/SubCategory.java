package com.rallenex.themestore.model.layout;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Only the selection flag can be changed after creation; id, name and thumbnail have no setters.
 */
public class SubCategory {
    @a_2
    @c_2(a = "id")
    private int mId;

    @a_2
    @c_2(a = "name")
    private String mName;

    @a_2
    @c_2(a = "thumbnailUrl")
    private String mThumbnailUrl;

    /**
     * Carries neither annotation, unlike the fields above, and defaults to false.
     */
    private boolean mCategorySelected;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public boolean isCategorySelected() {
        return mCategorySelected;
    }


    public void setCategorySelected(boolean isSelected) {
        mCategorySelected = isSelected;
    }
}
