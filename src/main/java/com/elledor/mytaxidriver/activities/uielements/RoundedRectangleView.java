/*
 * Fills the view with one rounded rectangle whose color comes from the four public ARGB fields and
 * whose corners use cornerRadius. The defaults give opaque black with radius 10 and no inset.
 */
package com.elledor.mytaxidriver.activities.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundedRectangleView extends View
{
    Paint paint = new Paint();
    public int alpha_value = 0xff;
    public int red_value = 0;
    public int green_value = 0;
    public int blue_value = 0;
    public int cornerRadius = 10;
    public int padding = 0;

    public RoundedRectangleView(Context context)
    {
        super(context);
        paint = new Paint();
    }

    public RoundedRectangleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint = new Paint();
    }

    public RoundedRectangleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setColor(Color.argb(alpha_value, red_value, green_value, blue_value));

        Path path = new Path();
        // Insets all four sides by padding: a 100x50 view with padding 5 gives a rectangle from
        // (5,5) to (95,45).
        RectF rect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        // The same radius is used on both axes, so the corners are circular arcs.
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
