/*
 * Pairs a theme source name with an API URL, both read from and written to JSON under "name" and
 * "apiUrl". The getters and setters just read and replace the two strings.
 */
package com.rallenex.themestore.model.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeProperties {
    @Expose
    @SerializedName("apiUrl")
    private String mApiUrl;

    @Expose
    @SerializedName("name")
    private String mName;

    public String getApiUrl() {
        return mApiUrl;
    }

    public String getName() {
        return mName;
    }

    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    public void setName(String name) {
        mName = name;
    }
}
