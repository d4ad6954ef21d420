/*
 * Draws one circle at the public centerx, centery and radius fields: a semi-transparent yellow
 * fill with a solid yellow 2-pixel outline on top. Colors and styles are set inside onDraw, and
 * each redraw uses the current field values.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RadarRadiusView extends View
{
    Paint circleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float radius = 0;
    public int centerx = 0;
    public int centery = 0;

    public RadarRadiusView(Context context)
    {
        super(context);
        circleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public RadarRadiusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        circleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public RadarRadiusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        circleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // ARGB value whose alpha byte is 0x55 out of 0xFF, so content beneath the disc stays
        // visible.
        circleFill.setColor((int)0x55F9D900);
        circleFill.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerx, centery, radius, circleFill);

        // Drawn after the fill with the same center and radius, so the outline lies on the fill's
        // edge.
        circlePaint.setColor(Color.YELLOW);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        canvas.drawCircle(centerx, centery, radius, circlePaint);
    }
}
