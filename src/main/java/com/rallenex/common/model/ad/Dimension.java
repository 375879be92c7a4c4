package com.rallenex.common.model.ad;

import com.google.a.a.c_2;

import java.util.List;

/**
 * An ad type and its allowed sizes; mSizes is null when "sizes" is absent.
 */
public class Dimension {
    @c_2(a = "type")
    private String mType;

    @c_2(a = "sizes")
    private List<Size> mSizes;

    public List<Size> getSizes() {
        return mSizes;
    }

    public String getType() {
        return mType;
    }
}
