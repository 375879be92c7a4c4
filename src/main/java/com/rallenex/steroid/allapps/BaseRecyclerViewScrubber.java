/*
 * A LinearLayout subclass that adds no behaviour of its own and offers only the Context
 * constructor, so it is built in code rather than inflated from a layout.
 */
package com.rallenex.steroid.allapps;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The all-apps alphabet scrubber view. SteroidAppState only holds it and hands it back.
 */
public class BaseRecyclerViewScrubber extends LinearLayout {

    public BaseRecyclerViewScrubber(Context context) {
        super(context);
    }
}
