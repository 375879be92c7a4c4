package com.rallenex.common.model.ad;

import com.google.a.a.c_2;

/**
 * Ad size from the JSON "x" and "y" keys; an absent key leaves 0.
 */
public class Size {

    @c_2(a = "x")
    private int mX;

    @c_2(a = "y")
    private int mY;

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
