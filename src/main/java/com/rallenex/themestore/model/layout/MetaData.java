/*
 * Carries a layout's metadata as read from JSON: the download-count flag, the layout id and an
 * updated-on string. Each field has @Expose, so even a Gson built to require @Expose reads and
 * writes all three under the keys shown.
 */
package com.rallenex.themestore.model.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaData {

    @Expose
    @SerializedName("hideDownloadCount")
    private boolean mHideDownloadCount;

    @Expose
    @SerializedName("layoutId")
    private String mLayoutId;

    @Expose
    @SerializedName("updatedOn")
    private String mUpdatedOn;

    public boolean getHideDownloadCount() {
        return mHideDownloadCount;
    }

    public String getLayoutId() {
        return mLayoutId;
    }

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
