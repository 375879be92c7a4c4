/*
 * Gson-mapped ad unit entry: its Property list and the screen names it applies to; either list is
 * null when absent.
 */
package com.rallenex.common.model.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnitId {

    @SerializedName("properties")
    private List<Property> mProperties;

    @SerializedName("screens")
    private List<String> mScreens;

    public List<Property> getProperties() {
        return mProperties;
    }

    public List<String> getScreens() {
        return mScreens;
    }

}
