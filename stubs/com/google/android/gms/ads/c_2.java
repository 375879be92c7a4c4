// Stand-in for Play services ads' AdSize (com.google.android.gms.ads.AdSize), named as the
// decompiled code uses it: the real SDK is not served. A width and height in dp.
package com.google.android.gms.ads;

public final class c_2 {

    /**
     * AdSize.BANNER, 320 x 50 dp.
     */
    public static final c_2 a = new c_2(320, 50);

    private final int mWidth;
    private final int mHeight;

    public c_2(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
