/*
 * Draws and drives a SeekBar upright, with the maximum at the top. Measuring and sizing swap width
 * and height, so the superclass lays out a horizontal bar along the view's height. onDraw rotates
 * the canvas to match. onTouchEvent replaces the superclass touch handling, maps the touch Y to
 * progress and fires the start and stop callbacks itself.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned by 90 degrees: the maximum is at the top, dragging up raises the value.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept here because the touch handling below bypasses the superclass and still has to report
     * tracking; setOnSeekBarChangeListener fills it.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // With the rotation, horizontal x = 0 lands at the bottom edge and x = height at the top.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * sets the progress and moves the thumb to it (the rotated bar does not do that by itself)
     */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Running the size change again with the current size makes the superclass place the thumb
        // for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
            // ACTION_DOWN falls through, so the first touch already sets the progress.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Before layout the height is 0; the floor of 1 avoids dividing by zero.
                int height = Math.max(getHeight(), 1);
                // Example: max 100, height 200, touch at y 50 gives 100 - 25 = 75. A touch outside
                // the bar gives a value beyond the range, which setProgress clamps.
                setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / height));
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
