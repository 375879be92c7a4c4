/*
 * Gson-mapped name and URL pair for an ad endpoint, read from Config's "ads_url" list.
 */
package com.rallenex.common.model.ad;

import com.google.gson.annotations.SerializedName;

public class AdsBaseUrl {
    @SerializedName("url")
    private String url;

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
