/*
 * Wraps the platform SeekBar so callers register an IndicatorSeekBar listener instead. One
 * internal listener, installed on the superclass, turns each platform event into the richer
 * callbacks. onDraw paints the current value above the thumb's position. mMinInt only offsets the
 * text that is shown and reported; progress values stay zero-based.
 */
package com.rallenex.customization.indicatorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar that shows its value above the thumb. Progress runs from 0 to max; the value shown is
 * progress plus the minimum set with setMinInt. Every step is a tick, so each progress change is
 * also reported as a section change.
 */
public class IndicatorSeekBar extends SeekBar {

    private static final int INDICATOR_TEXT_COLOR = 0xFF424242;
    private OnSeekBarChangeListener mListener;
    private int mMinInt;
    private Paint mIndicatorPaint;
    /**
     * Reused on every draw to measure the text, so drawing allocates no Rect.
     */
    private Rect mTextBounds = new Rect();

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mIndicatorPaint.setColor(INDICATOR_TEXT_COLOR);
        // Room above the track for the indicator text.
        setPadding(getPaddingLeft(), getPaddingTop() + Math.round(mIndicatorPaint.getTextSize() * 1.5f),
                getPaddingRight(), getPaddingBottom());
        // Installed through super, so the platform listener slot always holds this adapter.
        // setOnSeekChangeListener only swaps mListener, so a listener set at any time is used from
        // the next event on.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    // progressFloat is just the integer progress, since there are no fractional
                    // steps.
                    mListener.onProgressChanged(IndicatorSeekBar.this, progress, (float) progress, fromUser);
                    // Fired on every progress change. For example, progress 3 with mMinInt 5
                    // reports tick 3 and text "8".
                    mListener.onSectionChanged(IndicatorSeekBar.this, progress,
                            String.valueOf(progress + mMinInt), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setMinInt(int minInt) {
        mMinInt = minInt;
        // Redraws so the indicator text picks up the new offset at once.
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String indicatorText = String.valueOf(getProgress() + mMinInt);
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // A zero max would divide by zero, so in that case the text stays at the track's left end.
        float fraction = getMax() > 0 ? (float) getProgress() / getMax() : 0f;
        // The x position is interpolated across the padded track. For example, width 500, side
        // paddings of 20 and progress 25 of 100 give 20 + 460 * 0.25 = 135.
        float x = getPaddingLeft() + trackWidth * fraction;
        mIndicatorPaint.getTextBounds(indicatorText, 0, indicatorText.length(), mTextBounds);
        // The baseline sits at the text's own height, which places the text inside the top padding
        // added in the constructor. Align.CENTER centres it on x.
        canvas.drawText(indicatorText, x, mTextBounds.height(), mIndicatorPaint);
    }

    /**
     * Listener of an IndicatorSeekBar; the section is the tick under the thumb.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
}
