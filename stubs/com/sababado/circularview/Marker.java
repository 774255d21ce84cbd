// Stand-in for the CircularView library, which no registry here serves: a small working
// replacement written from this app's calls.
package com.sababado.circularview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * One round marker on a CircularView's ring: an image, optionally on a filled circle.
 */
public class Marker
{
    private final Context context;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private float radius = 30.f;
    private boolean fitToCircle = false;
    private float x;
    private float y;

    Marker(Context context)
    {
        this.context = context;
        centerPaint.setColor(0);
    }

    public void setSrc(int resourceId)
    {
        setSrc(context.getResources().getDrawable(resourceId, context.getTheme()));
    }

    public void setSrc(Drawable drawable)
    {
        this.drawable = drawable;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    public float getRadius()
    {
        return radius;
    }

    /**
     * When true the image is shrunk to the square inside the circle, else it fills the circle's
     * bounding square.
     */
    public void setFitToCircle(boolean fitToCircle)
    {
        this.fitToCircle = fitToCircle;
    }

    public void setCenterBackgroundColor(int color)
    {
        centerPaint.setColor(color);
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    boolean contains(float touchX, float touchY)
    {
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    void draw(Canvas canvas)
    {
        canvas.drawCircle(x, y, radius, centerPaint);
        if (drawable != null)
        {
            float half = fitToCircle ? radius / (float) Math.sqrt(2) : radius;
            drawable.setBounds(Math.round(x - half), Math.round(y - half), Math.round(x + half), Math.round(y + half));
            drawable.draw(canvas);
        }
    }
}
