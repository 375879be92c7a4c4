package com.rallenex.themestore.model.layout;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

/**
 * Metadata for a layout. Its hideDownloadCount and layoutId are held apart from the same-named
 * fields on LayoutItem.
 */
public class MetaData {

    @a_2
    @c_2(a = "hideDownloadCount")
    private boolean mHideDownloadCount;

    @a_2
    @c_2(a = "layoutId")
    private String mLayoutId;

    @a_2
    @c_2(a = "updatedOn")
    private String mUpdatedOn;

    public boolean getHideDownloadCount() {
        return mHideDownloadCount;
    }

    public String getLayoutId() {
        return mLayoutId;
    }

    /**
     * updatedOn is held as a plain String and is never parsed here.
     */
    public String getUpdatedOn() {
        return mUpdatedOn;
    }


    public void setHideDownloadCount(boolean hideDownloadCount) {
        mHideDownloadCount = hideDownloadCount;
    }

    public void setLayoutId(String layoutId) {
        mLayoutId = layoutId;
    }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }
}
