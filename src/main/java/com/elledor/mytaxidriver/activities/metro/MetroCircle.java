/*
 * Draws a progress ring that grows clockwise from the top, kept square by using the width for both
 * measure specs. onSizeChanged builds an offscreen bitmap, its paints and the outer and inner
 * rectangles. onDraw paints a wedge of mCircleSweepAngle into that bitmap, clears the inner oval
 * out of it to leave a ring segment, and copies the bitmap onto the view. drawProgress sets the
 * angle, and changeToWhite and changeToDark animate the ring's color. All three rely on state
 * built in onSizeChanged, so they need the view to be laid out first.
 */
package com.elledor.mytaxidriver.activities.metro;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elledor.mytaxidriver.R;

public class MetroCircle extends View {


    /**
     * Ring thickness as a share of width; for example, width 200 px gives 14 px, so the inner
     * bounds run from 14 to 186.
     */
    protected float THICKNESS_SCALE = 0.07f; //7% of the width

    protected Bitmap mBitmap;
    protected Canvas mCanvas;
    protected Paint mEraserPaint;
    protected Paint mCirclePaint;

    protected float mCircleSweepAngle = 0.0f;

    protected RectF mCircleOuterBounds; //Used to draw arc
    protected RectF mCircleInnerBounds; //Used to draw arc

    public MetroCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing the width spec twice makes the measured height follow the width, keeping the
        // ring circular.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void updateBounds() {
        float thickness = THICKNESS_SCALE * (float)this.getWidth();

        mCircleOuterBounds = new RectF(0, 0, this.getWidth(), this.getHeight());
        mCircleInnerBounds = new RectF(mCircleOuterBounds.left + thickness,
                                       mCircleOuterBounds.top + thickness,
                                       mCircleOuterBounds.right - thickness,
                                       mCircleOuterBounds.bottom - thickness);
        // Redraws so the new bounds show at once.
        invalidate();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap matches the view size, so it is rebuilt only when a dimension changed.
        if (w != oldw || h != oldh) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor(Color.TRANSPARENT);
            mCanvas = new Canvas(mBitmap);
            mCirclePaint = new Paint();
            mCirclePaint.setAntiAlias(true);
            mCirclePaint.setColor(getResources().getColor(R.color.darkgray));
            mEraserPaint = new Paint();
            mEraserPaint.setAntiAlias(true);
            mCirclePaint.setColor(getResources().getColor(R.color.darkgray));
            // CLEAR makes whatever the eraser draws transparent in the bitmap, which is how the
            // ring's hole is cut.
            mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        super.onSizeChanged(w, h, oldw, oldh);

        //Update bounds
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen bitmap keeps its pixels between draws, so the last frame's ring is cleared
        // first.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // A zero or negative sweep leaves the bitmap transparent, so nothing shows.
        if (mCircleSweepAngle > 0) {
            //Time passed indicator
            //Draw circle at (left,top) with width and height of diameter using mCirclePaint
            mCanvas.drawArc(mCircleOuterBounds, 270, mCircleSweepAngle, true, mCirclePaint);
            // The hole is cut in the bitmap, not the view canvas, so pixels beneath the view are
            // left alone.
            mCanvas.drawOval(mCircleInnerBounds, mEraserPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    //Value from 0 to 1
    public void drawProgress(float progressValue) {
        // For example, 0.25 gives 90 degrees, a quarter ring from the top to the right side;
        // values above 1 give 360 or more, which drawArc draws as a full oval.
        mCircleSweepAngle = progressValue * 360.0f;
        invalidate();
    }

    public void changeToWhite(int durationMs) {
        // ObjectAnimator sets the paint's color through setColor; the paint is not a view, so the
        // listener invalidates each frame to repaint.
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(
                mCirclePaint, "color", new ArgbEvaluator(), getResources().getColor(R.color.darkgray), getResources().getColor(R.color.white) );
        colorAnim.setDuration(durationMs);
        colorAnim.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animator) {
                        invalidate();
                    }
                });
        colorAnim.start();
    }

    public void changeToDark(int durationMs) {
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(
                mCirclePaint, "color", new ArgbEvaluator(), getResources().getColor(R.color.darkgray), getResources().getColor(R.color.darkgray) );
        colorAnim.setDuration(durationMs);
        colorAnim.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animator) {
                        invalidate();
                    }
                });
        colorAnim.start();
    }


}
