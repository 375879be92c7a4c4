/*
 * Stand-in for the launcher base's ItemInfo (obfuscated as com.android.launcher3.ad): one item
 * on the home screen or in the hotseat. Only the members this project uses are here.
 */
package com.android.launcher3;

import android.content.Intent;

public class ad {

    /** Item id. */
    public long f = -1;

    /** Container: -100 the desktop, -101 the hotseat. */
    public long h = -1;

    /** Screen id. */
    public long i = -1;

    /** Cell x. */
    public int j = -1;

    /** Cell y. */
    public int k = -1;

    /** Title shown under the icon. */
    public CharSequence q;

    /** The intent that the item starts, if any. */
    public Intent intent;

    public ad() {
    }

    /** getIntent. */
    public Intent a() {
        return intent;
    }
}
