/*
 * Gson-mapped pair of integer x and y values; a missing key reads as 0.
 */
package com.rallenex.common.model.ad;

import com.google.gson.annotations.SerializedName;

public class Size {

    @SerializedName("x")
    private int mX;

    @SerializedName("y")
    private int mY;

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
