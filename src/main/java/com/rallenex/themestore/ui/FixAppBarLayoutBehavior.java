/*
 * Lets an app bar's standard scroll behavior run, then halts a non-touch (fling) nested scroll
 * once the bar reaches either end of its range. Both the pre-scroll and post-scroll callbacks run
 * the same check, so the fling is stopped whether its delta arrives before or after the scrolling
 * child uses it.
 */
package com.rallenex.themestore.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    /**
     * CoordinatorLayout needs this two-argument constructor when the behavior is named in an XML
     * layout attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy,
            int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Runs after super, so the offset it reads already includes whatever the standard behavior
        // just applied.
        stopNestedScrollIfNeeded(dy, child, target, type);

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed,
            int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Checks only the part of the scroll the target did not consume, since that remainder is
        // what would keep driving the bar.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    // Stops a non-touch (fling) nested scroll once the app bar is fully expanded or collapsed
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        // Type 1 is the non-touch scroll type, so finger drags are never stopped here.
        if (type == 1) {
            int currOffset = getTopAndBottomOffset();
            if (dy < 0 && currOffset == 0) {
                ViewCompat.stopNestedScroll(target, 1);
            }
            // Offsets run from 0 (fully expanded) down to minus the total scroll range (fully
            // collapsed). For example, with a range of 300, an offset of -300 and dy of 12, the
            // fling is stopped.
            if (dy > 0 && currOffset == -child.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }
}
