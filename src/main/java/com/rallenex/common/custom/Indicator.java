/*
 * Draws three filled circles in a row, each pulsing in size, as an animated Drawable.
 * onCreateAnimators builds one repeating ValueAnimator per circle and records its update listener
 * in a map. start creates the animators once, attaches the recorded listeners and starts them;
 * each update writes that circle's scale into scaleFloats and invalidates the drawable. draw reads
 * scaleFloats and the bounds copied in onBoundsChange, so redraws follow the animation. stop
 * detaches the listeners and ends the animators, and a later start reattaches the listeners from
 * the map.
 */
package com.rallenex.common.custom;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Indicator extends Drawable implements Animatable {
    public static final float SCALE = 1.0f;
    /**
     * Shared empty rectangle used as drawBounds until the first onBoundsChange, so width and
     * height read as zero before that.
     */
    private static final Rect ZERO_BOUNDS_RECT = new Rect();
    private ArrayList<ValueAnimator> mAnimators;
    private boolean mHasAnimators;
    /**
     * Keeps each animator's listener apart from the animator, because stopAnimators strips
     * listeners from the animators and startAnimators must add them back.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap();
    private int mAlpha = 255;
    protected Rect drawBounds = ZERO_BOUNDS_RECT;
    /**
     * Current scale of each circle, indexed like the animator created for it. All circles start at
     * full size.
     */
    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};
    private Paint mPaint;

    public Indicator() {
        this.mPaint = new Paint();
        this.mPaint.setColor(-1);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setAntiAlias(true);
    }

    /**
     * Builds the animators at most once per instance; later starts reuse the same list.
     */
    private void ensureAnimators() {
        if(!this.mHasAnimators) {
            this.mAnimators = this.onCreateAnimators();
            this.mHasAnimators = true;
        }

    }

    /**
     * Checks only the first animator. The group counts as started when that one is, since
     * startAnimators starts all of them in one pass.
     */
    private boolean isStarted() {
        Iterator iterator = this.mAnimators.iterator();
        if(iterator.hasNext()) {
            ValueAnimator valueAnimator = (ValueAnimator)iterator.next();
            return valueAnimator.isStarted();
        } else {
            return false;
        }
    }

    private void startAnimators() {
        for(int i = 0; i < this.mAnimators.size(); ++i) {
            ValueAnimator animator = (ValueAnimator)this.mAnimators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = (ValueAnimator.AnimatorUpdateListener)this.mUpdateListeners.get(animator);
            if(updateListener != null) {
                animator.addUpdateListener(updateListener);
            }

            animator.start();
        }

    }

    /**
     * Only started animators are touched. Their listeners are removed before end, so the end value
     * is not written to scaleFloats and the circles keep their last scales.
     */
    private void stopAnimators() {
        if(this.mAnimators != null) {
            Iterator iterator = this.mAnimators.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    ValueAnimator animator = (ValueAnimator)iterator.next();
                    if(animator != null && animator.isStarted()) {
                        animator.removeAllUpdateListeners();
                        animator.end();
                    }
                }

                return;
            }
        }

    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        this.mUpdateListeners.put(animator, updateListener);
    }

    public void draw(Canvas canvas) {
        this.draw(canvas, this.mPaint);
    }

    public void draw(Canvas canvas, Paint paint) {
        // The radius leaves 8 px for two 4 px gaps across six radii. Example: 100x100 bounds give
        // r = (100 - 8) / 6 ≈ 15.33 and x = 50 - (30.67 + 4) ≈ 15.33. The centers then fall at
        // about 15.33, 50 and 84.67, with the middle circle on the horizontal center.
        float r = (Math.min(this.getWidth(), this.getHeight()) - 8.0F) / 6.0F;
        float x = (float)(this.getWidth() / 2 - (r * 2.0F + 4.0F));
        float y = (float)(this.getHeight() / 2);

        for(int i = 0; i < 3; ++i) {
            canvas.save();
            // Each step moves one diameter plus a 4 px gap. Drawing at the translated origin makes
            // the scale shrink each circle about its own center.
            float translateX = x + r * 2.0F * (float)i + (float)(4 * i);
            canvas.translate(translateX, y);
            canvas.scale(this.scaleFloats[i], this.scaleFloats[i]);
            canvas.drawCircle(0.0F, 0.0F, r, paint);
            canvas.restore();
        }

    }

    public int getAlpha() {
        return this.mAlpha;
    }

    public int getHeight() {
        return this.drawBounds.height();
    }

    public int getOpacity() {
        return -1;
    }

    public int getWidth() {
       return this.drawBounds.width();
    }

    /**
     * Reports false until start() has run at least once; before that mAnimators is null.
     */
    public boolean isRunning() {
        if(this.mAnimators == null) {
            return false;
        }
        // As in isStarted, only the first animator is consulted.
        Iterator iterator = this.mAnimators.iterator();
        if(iterator.hasNext()) {
            ValueAnimator valueAnimator = (ValueAnimator)iterator.next();
            return valueAnimator.isRunning();
        } else {
            return false;
        }
    }

    /**
     * Copies the new bounds into drawBounds, so getWidth, getHeight and the layout in draw follow
     * the drawable's size.
     */
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.setDrawBounds(bounds);
    }

    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList animators = new ArrayList();
        int[] delays = new int[]{120, 240, 360};

        for(int i = 0; i < 3; ++i) {
            // Each circle shrinks from full size to 0.3 and back over 750 ms, repeating
            // indefinitely.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(new float[]{SCALE, 0.3F, SCALE});
            scaleAnim.setDuration(750L);
            scaleAnim.setRepeatCount(-1);
            // Delays of 120, 240 and 360 ms offset the circles, so the pulse travels from the
            // leftmost circle to the rightmost.
            scaleAnim.setStartDelay((long)delays[i]);
            // Copied into a final local so that the anonymous listener writes to this circle's
            // slot in scaleFloats.
            final int index = i;
            this.addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = ((Float)animation.getAnimatedValue()).floatValue();
                    Indicator.this.postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }

        return animators;
    }

    public void postInvalidate() {
        this.invalidateSelf();
    }

    public void setAlpha(int alpha) {
        this.mAlpha = alpha;
    }

    public void setColor(int color) {
        this.mPaint.setColor(color);
    }

    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Creates a new Rect each time, so drawBounds never shares the Rect passed to onBoundsChange
     * or the shared ZERO_BOUNDS_RECT.
     */
    public void setDrawBounds(int left, int top, int right, int bottom) {
        this.drawBounds = new Rect(left, top, right, bottom);
    }

    public void setDrawBounds(Rect bounds) {
        this.setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Animators are created on the first start. A start while the first animator is already
     * started does nothing.
     */
    public void start() {
        this.ensureAnimators();
        if(this.mAnimators != null && !this.isStarted()) {
            this.startAnimators();
            this.invalidateSelf();
        }

    }

    public void stop() {
        this.stopAnimators();
    }
}
