/*
 * Holds one sub-category parsed from JSON (its id, name and thumbnail URL) plus a selection flag
 * kept only in memory. The three JSON fields have no setters, so only deserialization fills them.
 */
package com.rallenex.themestore.model.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubCategory {
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("name")
    private String mName;

    @Expose
    @SerializedName("thumbnailUrl")
    private String mThumbnailUrl;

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
