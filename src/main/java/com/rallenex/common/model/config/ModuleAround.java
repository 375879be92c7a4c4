/*
 * Gson-mapped around-module settings: a notification limit, a content id and URI, and a UTM source
 * value.
 */
package com.rallenex.common.model.config;

import com.google.gson.annotations.SerializedName;

public class ModuleAround {

    /**
     * Reads as 0 when the key is absent, since Gson leaves a primitive field at its Java default.
     */
    @SerializedName("maxNotifications")
    private int mMaxNotifications;

    @SerializedName("contentid")
    private String mContentId;

    @SerializedName("utm_source")
    private String mUtmSource;

    @SerializedName("contenturi")
    private String mContentUri;

    public String getContentId() {
        return mContentId;
    }

    public String getContentUri() {
        return mContentUri;
    }

    public int getMaxNotifications() {
        return mMaxNotifications;
    }

    public String getUtmSource() {
        return mUtmSource;
    }
}
