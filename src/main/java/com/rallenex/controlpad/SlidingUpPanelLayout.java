/*
 * Fills the full size it is given and treats the last child as the panel. mSlideOffset is the only
 * position state; the panel's top is always derived from it as layout height minus offset times
 * the panel's height. Drags go through a ViewDragHelper whose callback turns each new top back
 * into an offset. Releases and collapsePane start a settle that mSettleRunnable drives frame by
 * frame. Direction reports come from onPanelDragged, and expanded or collapsed reports from
 * onPanelSettled, which acts only once the panel rests at an end.
 */
package com.rallenex.controlpad;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The control pad's container: its last child is the panel, which rests below the bottom edge and
 * slides up over the other children (laid out full size behind it) when dragged up from the
 * bottom edge, and back down when dragged down or collapsed. Touches elsewhere while collapsed
 * pass through to the views below. Slides, direction changes and the settled states are reported
 * to the PanelSlideListener.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private final ViewDragHelper mDragHelper;
    private PanelSlideListener mPanelSlideListener;
    /**
     * Always the last child, refreshed on every measure; the other children form the background.
     */
    private View mSlideableView;
    /**
     * 0 is collapsed (panel below the bottom edge), 1 is expanded (panel fully shown).
     **/
    private float mSlideOffset = 0f;
    /**
     * The panel's measured height, set in onLayout. It is 0 until the first layout, which
     * smoothSlideTo treats as not laid out.
     */
    private int mSlideRange;
    /**
     * Changes only in onPanelSettled, so it flips when the panel comes to rest, not while it
     * moves.
     */
    private boolean mIsExpanded = false;
    /**
     * Last reported slide direction: 1 up, -1 down, 0 none yet.
     **/
    private int mLastDirection = 0;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        // Edge tracking lets a drag starting at the bottom edge, below the hidden panel, reach
        // onEdgeDragStarted.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void collapsePane() {
        smoothSlideTo(0f);
    }

    /**
     * For example, with height 1920 and a 600-pixel panel, offset 0 gives 1920 (just below the
     * edge), 0.5 gives 1620, and 1 gives 1320.
     */
    private int computePanelTop(float slideOffset) {
        return getMeasuredHeight() - (int) (slideOffset * mSlideRange);
    }

    private void smoothSlideTo(float slideOffset) {
        // Finds the panel even before the first measure, as long as there are children.
        if (mSlideableView == null && getChildCount() > 0) {
            mSlideableView = getChildAt(getChildCount() - 1);
        }
        if (mSlideableView == null || mSlideRange == 0) {
            // Not laid out yet: take the state at once, the next layout places the panel.
            onPanelDragged(slideOffset);
            onPanelSettled();
            return;
        }
        // True means the panel still has to move: mSettleRunnable drives the frames, and
        // onPanelSettled runs when the helper goes idle. False means the panel is already there.
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), computePanelTop(slideOffset))) {
            ViewCompat.postOnAnimation(this, mSettleRunnable);
        } else {
            onPanelSettled();
        }
    }

    /**
     * Repeats of the same offset are ignored. A direction is reported only when it differs from
     * the last one, and always before the new offset. For example, offsets 0.2, 0.4, 0.3 report
     * up, slide 0.2, slide 0.4, down, slide 0.3.
     */
    private void onPanelDragged(float slideOffset) {
        if (slideOffset != mSlideOffset) {
            int direction = slideOffset > mSlideOffset ? 1 : -1;
            mSlideOffset = slideOffset;
            if (direction != mLastDirection) {
                mLastDirection = direction;
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlideUpOrDown(direction == 1);
                }
            }
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(mSlideableView, mSlideOffset);
            }
        }
    }

    private void onPanelSettled() {
        // Only transitions are reported. Resting at 1 while already expanded, or resting between
        // the ends, changes nothing.
        if (mSlideOffset >= 1f && !mIsExpanded) {
            mIsExpanded = true;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelExpanded(mSlideableView);
            }
        } else if (mSlideOffset <= 0f && mIsExpanded) {
            mIsExpanded = false;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelCollapsed(mSlideableView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the size in the specs whatever their mode, without regard to the children.
        setMeasuredDimension(width, height);
        int childCount = getChildCount();
        mSlideableView = childCount > 0 ? getChildAt(childCount - 1) : null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec;
            // A panel not set to MATCH_PARENT is capped at the layout's height, so its own height
            // becomes the slide range. For example, a wrap_content panel measuring 600 in a
            // 1920-high layout slides 600 pixels. Every other child fills the layout exactly.
            if (child == mSlideableView && child.getLayoutParams().height != LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mSlideableView) {
                // The range is re-read on each layout, so a resized panel keeps its offset but
                // gets a new top.
                mSlideRange = child.getMeasuredHeight();
                // Placing the panel from mSlideOffset keeps it where a drag or settle left it when
                // layout runs again.
                int top = computePanelTop(mSlideOffset);
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Becomes true once a drag on the panel, or from the bottom edge, passes the touch slop;
        // the gesture is then taken from the child views.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch that starts neither on the panel nor at the bottom edge is not ours.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mSlideableView != null
                && ev.getY() < mSlideableView.getTop()
                && ev.getY() < getHeight() - mDragHelper.getEdgeSize()) {
            // Returning false on the down event means the rest of this gesture is not delivered
            // here.
            return false;
        }
        // Every other event feeds the drag helper, and returning true keeps the gesture coming to
        // this view.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    /**
     * Moves a settling panel one animation frame further, frame after frame until it rests.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves the panel one step and stays true while there is distance left. With true, the
            // switch to idle, and so onPanelSettled, is posted instead of run inside this frame.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
            }
        }
    };

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mSlideableView;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // An edge drag starts below the panel's visible area, so the panel is captured
            // explicitly instead of through tryCaptureView.
            if (mSlideableView != null) {
                mDragHelper.captureChildView(mSlideableView, pointerId);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mSlideRange > 0) {
                // For example, top 1620 in a 1920-high layout with range 600 gives 0.5. The range
                // check avoids dividing by zero before layout.
                onPanelDragged((float) (getHeight() - top) / mSlideRange);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides; a slow release settles to the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && mSlideOffset > 0.5f);
            // A negative yvel is an upward fling. A release at offset 0.6 with no velocity opens;
            // at 0.4, or at exactly 0.5, it closes; any downward speed closes. If no settle
            // starts, the helper goes idle at once.
            if (mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(expand ? 1f : 0f))) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, mSettleRunnable);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Idle comes after a release that needs no settle and at the end of every settle.
            if (state == ViewDragHelper.STATE_IDLE) {
                onPanelSettled();
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The helper uses this range to size settle durations and to allow drags that start
            // over clickable children.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int expandedTop = computePanelTop(1f);
            int collapsedTop = computePanelTop(0f);
            // Keeps the panel between fully shown and just below the edge. For example, with
            // height 1920 and range 600, a drag to 1200 is held at 1320 and one to 2000 at 1920.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }
    }

    /**
     * For one move, onPanelSlideUpOrDown always comes before onPanelSlide.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        /**
         * Called when the panel starts moving up (toUp) or down.
         */
        void onPanelSlideUpOrDown(boolean toUp);
    }

    /**
     * No-op listener to extend when only some of the callbacks are needed.
     */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelSlideUpOrDown(boolean toUp) {
        }
    }
}
