// Stand-in for Play services ads' AdSize (com.google.android.gms.ads.AdSize), named as the
// decompiled code uses it: the real SDK is not served. Made from a width and height in dp, which
// nothing here reads back.
package com.google.android.gms.ads;

public final class c_2 {

    /**
     * AdSize.BANNER, 320 x 50 dp.
     */
    public static final c_2 a = new c_2(320, 50);

    public c_2(int width, int height) {
    }
}
