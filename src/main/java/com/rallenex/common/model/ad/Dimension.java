/*
 * Gson-mapped ad dimension: a type string with its list of Size x/y pairs.
 */
package com.rallenex.common.model.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Dimension {
    @SerializedName("type")
    private String mType;

    @SerializedName("sizes")
    private List<Size> mSizes;

    public List<Size> getSizes() {
        return mSizes;
    }

    public String getType() {
        return mType;
    }
}
