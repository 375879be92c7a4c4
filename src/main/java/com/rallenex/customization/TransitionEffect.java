/*
 * Maps a setting name to a transition effect installed on a WorkspaceExt, and defines the effects
 * themselves. The workspace calls each effect's screenScrolled with a page view and its scroll
 * progress t, and the effect sets that view's rotation, pivot, translation, scale, alpha or
 * visibility. ZInterpolator supplies the depth curve that Stack uses to shrink pages. Names that
 * match no branch in setFromString leave the workspace's current effect in place.
 */
package com.rallenex.customization;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.android.launcher3.CellLayout;
import com.rallenex.steroid.WorkspaceExt;

public abstract class TransitionEffect {
    public static final int SIMPLE_TRANSITION = 0;
    public static final int CUBE_TRANSITION = 1;
    public static final int STACK_TRANSITION = 2;
    public static final String TRANSITION_EFFECT_NONE = "none";
    public static final String TRANSITION_EFFECT_CUBE_OUT = "cube-out";
    public static final String TRANSITION_EFFECT_CUBE_IN = "cube-in";
    public static final String TRANSITION_EFFECT_STACK = "stack";
    private final String mName;
    protected final WorkspaceExt mWorkspace;

    public TransitionEffect(WorkspaceExt w, String name) {
        mWorkspace = w;
        mName = name;
    }

    /**
     * t is the page's signed scroll offset; its sign tells each effect which side the page is
     * moving toward.
     */
    abstract public void screenScrolled(View view, int screen, float t);

    public final String getName() {
        return mName;
    }

    public static void setFromString(WorkspaceExt w, String name) {
        // "none" removes any effect by installing null.
        if (name.equals(TRANSITION_EFFECT_NONE)) {
            w.setTransitionEffect(null);
        } else if (name.equals(TRANSITION_EFFECT_CUBE_OUT)) {
            w.setTransitionEffect(new Cube(w, false));
        } else if (name.equals(TRANSITION_EFFECT_STACK)) {
            w.setTransitionEffect(new Stack(w));
        }
    }

    static class ZInterpolator implements TimeInterpolator {
        private float focalLength;

        public ZInterpolator(float foc) {
            focalLength = foc;
        }

        /**
         * Normalized so input 0 gives 0 and input 1 gives 1; with focal length 0.5, input 0.5
         * gives 0.5 / 0.667 = 0.75, so the curve rises fast early.
         */
        public float getInterpolation(float input) {
            return (1.0f - focalLength / (focalLength + input)) / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }

    public static class Cube extends TransitionEffect {
        private boolean mIn;

        public Cube(WorkspaceExt w, boolean in) {
            super(w, in ? "cube-in" : "cube-out");
            mIn = in;
        }

        public void screenScrolled(View view, int screen, float t) {
            float maxRotation = mIn ? 90.0f : -90.0f;
            // For example, a cube-out page at t = 0.5 turns to -45 degrees.
            final float rotation = maxRotation * t;

            // Pivot on the left edge when scrolling left, on the right edge otherwise
            if (t < 0.0f) {
                view.setPivotX(0.0f);
                view.setPivotY(view.getMeasuredHeight() * 0.5f);
            } else {
                view.setPivotX(view.getMeasuredWidth());
                view.setPivotY(view.getMeasuredHeight() * 0.5f);
            }
            view.setRotationY(rotation);
        }
    }

    public static class Stack extends TransitionEffect {
        private ZInterpolator mZInterpolator = new ZInterpolator(0.5f);
        private DecelerateInterpolator mLeftScreenAlphaInterpolator = new DecelerateInterpolator(4);
        protected AccelerateInterpolator mAlphaInterpolator = new AccelerateInterpolator(0.9f);

        public Stack(WorkspaceExt w) {
            super(w, TRANSITION_EFFECT_STACK);
        }

        public void screenScrolled(View view, int screen, float t) {
            boolean isLayoutRtl = mWorkspace.isLayoutRtl();
            int width = view.getMeasuredWidth();
            float alpha;
            float interpolatedProgress;
            float translationX;

            // Only one sign of t drives the slide and shrink: negative t in left-to-right layouts,
            // positive t in right-to-left layouts; the other sign yields 0.
            float maxT = Math.max(0, t);
            float minT = Math.min(0, t);

            if (mWorkspace.isLayoutRtl()) {
                translationX = width * maxT;
                interpolatedProgress = mZInterpolator.getInterpolation(Math.abs(maxT));
            } else {
                translationX = width * minT;
                interpolatedProgress = mZInterpolator.getInterpolation(Math.abs(minT));
            }

            // Scales from 1 down to 0.5; at t = -0.5 in a left-to-right layout, progress is 0.75,
            // so scale = 0.625 and translationX = -0.5 × width.
            float scale = 1.f - interpolatedProgress + interpolatedProgress * 0.5f;
            if (isLayoutRtl && (t > 0.0f)) {
                alpha = mAlphaInterpolator.getInterpolation(1 - Math.abs(maxT));
            } else if (!isLayoutRtl && (t < 0.0f)) {
                alpha = mAlphaInterpolator.getInterpolation(1 - Math.abs(t));
            } else {
                // Pages moving the other way fade with a decelerating curve on 1 - t.
                alpha = mLeftScreenAlphaInterpolator.getInterpolation(1 - t);
            }
            view.setTranslationX(translationX);
            view.setScaleX(scale);
            view.setScaleY(scale);
            // For a CellLayout only its shortcuts-and-widgets container fades, not the page view
            // itself.
            if (view instanceof CellLayout) {
                ((CellLayout) view).getShortcutsAndWidgets().setAlpha(alpha);
            } else {
                view.setAlpha(alpha);
            }
            // A fully transparent page is made invisible, and a visible alpha restores visibility.
            if (alpha == 0.0f) {
                view.setVisibility(View.INVISIBLE);
            } else if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
