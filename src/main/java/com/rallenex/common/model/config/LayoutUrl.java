/*
 * Gson-mapped name and URL pair used by every list in Urls.
 */
package com.rallenex.common.model.config;

import com.google.gson.annotations.SerializedName;

public class LayoutUrl {
    @SerializedName("url")
    private String mUrl;

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
