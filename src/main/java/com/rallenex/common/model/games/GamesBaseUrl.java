/*
 * Gson-mapped pair of a name and a URL, filled from the JSON keys "name" and "url" and only read
 * through getters.
 */
package com.rallenex.common.model.games;

import com.google.gson.annotations.SerializedName;

public class GamesBaseUrl {


    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }


}
