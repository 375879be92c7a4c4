// Stand-in for Play services ads' AdSize: the real SDK is not served. Made from a width and height
// in dp, which nothing here reads back.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * 320 x 50 dp.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Both sizes are dropped here, unlike Play services, whose AdSize returns them from getWidth
     * and getHeight.
     */
    public AdSize(int width, int height) {
    }
}
