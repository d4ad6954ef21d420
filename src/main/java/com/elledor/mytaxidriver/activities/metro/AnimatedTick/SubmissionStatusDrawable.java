/*
 * Draws a payment status icon as a white, round-capped stroke scaled by screen density.
 * setIconType and showFigure restart a ValueAnimator whose 0..1 progress drives draw(). Type 0
 * loops a turning 270° arc every 1200 ms. Any other type runs once over 800 ms, tracing the circle
 * in the first half and a tick (type 1) or a cross (any other value) in the second. hideFigure
 * stops the animation, and nothing is drawn until the figure is shown again.
 */
package com.elledor.mytaxidriver.activities.metro.AnimatedTick;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Status icon of a payment: 0 = waiting (turning arc), 1 = success (circle, then a tick),
 * 2 = failure (circle, then a cross). Every change of the icon is drawn animated.
 */
public class SubmissionStatusDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int iconType = 0;
    /**
     * While false, draw returns at once; showFigure sets it back and restarts the animation.
     */
    private boolean figureVisible = true;
    private float progress = 0f;
    private ValueAnimator animator;

    public SubmissionStatusDrawable(Context context) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setIconType(int type) {
        iconType = type;
        animateFigure();
    }

    public void showFigure() {
        figureVisible = true;
        animateFigure();
    }

    public void hideFigure() {
        figureVisible = false;
        if (animator != null) animator.cancel();
        invalidateSelf();
    }

    private void animateFigure() {
        // Cancelling the earlier animator keeps two animators from writing progress at the same
        // time.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(iconType == 0 ? 1200 : 800);
        if (iconType == 0) animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!figureVisible) return;
        Rect b = getBounds();
        // Half the stroke width is subtracted on each side so the stroke stays inside the bounds:
        // 100x80 bounds with an 8 px stroke give r = (80 - 8) / 2 = 36.
        float r = (Math.min(b.width(), b.height()) - paint.getStrokeWidth()) / 2f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        if (iconType == 0) {
            // The start angle turns a full circle per cycle while the sweep stays at 270°.
            canvas.drawArc(oval, 360f * progress, 270f, false, paint);
            return;
        }
        // first half of the animation draws the circle, the second half the figure
        canvas.drawArc(oval, -90f, 360f * Math.min(1f, progress * 2f), false, paint);
        // p stays 0 during the first half and runs 0..1 during the second. At progress 0.75 the
        // circle sweep is min(1, 1.5) * 360 = 360° and p = 0.5.
        float p = Math.max(0f, progress * 2f - 1f);
        float d = r * 0.45f;
        if (iconType == 1) {
            // Tick: three points, two joined segments.
            drawPolyline(canvas, p, cx - d, cy, cx - d * 0.25f, cy + d * 0.75f, cx + d, cy - d * 0.6f);
        } else {
            // Cross: two one-segment lines that grow at the same time.
            drawPolyline(canvas, p, cx - d, cy - d, cx + d, cy + d);
            drawPolyline(canvas, p, cx + d, cy - d, cx - d, cy + d);
        }
    }

    // draws the first part (p of 0..1) of the line through the given points
    private void drawPolyline(Canvas c, float p, float... pts) {
        // segs is the number of points minus one, and done is how many segments' worth to draw.
        // For the tick, p = 0.5 gives done = 1.0, so the first segment is drawn in full and the
        // loop stops. p = 0.75 gives 1.5, so the first segment is drawn in full and the second
        // half way.
        int segs = pts.length / 2 - 1;
        float done = p * segs;
        for (int i = 0; i < segs && done > 0; i++, done--) {
            float f = Math.min(1f, done);
            float x0 = pts[2 * i];
            float y0 = pts[2 * i + 1];
            c.drawLine(x0, y0, x0 + (pts[2 * i + 2] - x0) * f, y0 + (pts[2 * i + 3] - y0) * f, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only strokes are drawn and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
