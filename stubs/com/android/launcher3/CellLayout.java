/*
 * Stand-in for the launcher base's CellLayout (com.android.launcher3.CellLayout): one home
 * screen page. Its items sit in one child container, the shortcuts-and-widgets container.
 */
package com.android.launcher3;

import android.content.Context;
import android.widget.FrameLayout;
import android.view.ViewGroup;

public class CellLayout extends FrameLayout {

    private final FrameLayout mShortcutsAndWidgets;

    public CellLayout(Context context) {
        super(context);
        // The items sit in a plain FrameLayout here, so children are stacked at the top left
        // instead of being placed by cell as in Launcher3's ShortcutAndWidgetContainer.
        mShortcutsAndWidgets = new FrameLayout(context);
        addView(mShortcutsAndWidgets, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }
}
