// Stand-in for the CircularView library, which no registry here serves: a small working
// replacement written from this app's calls.
package com.sababado.circularview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its adapter's markers evenly spaced on one ring around the view's centre. The ring's
 * radius grows with the layer, so the views of layers 1 to 4 stacked on each other show four rings
 * that don't overlap.
 */
public class CircularView extends View
{
    public interface OnClickListener
    {
        void onClick(CircularView view);

        void onMarkerClick(CircularView view, Marker marker, int position);
    }

    /**
     * Ring spacing in marker radii: more than one diameter, so markers of neighbouring rings
     * don't touch.
     */
    private static final float RING_SPACING = 2.5f;

    private final int layer;
    private final List<Marker> markers = new ArrayList<Marker>();
    private SimpleCircularViewAdapter adapter;
    private OnClickListener listener;
    private Marker pressedMarker;

    public CircularView(Context context, int layer)
    {
        this(context, layer, 1.f);
    }

    /**
     * The scale reaches the ring through the markers' radius, which the adapter sets by it.
     */
    public CircularView(Context context, int layer, float scale)
    {
        super(context);
        this.layer = layer;
    }

    public void setAdapter(SimpleCircularViewAdapter adapter)
    {
        this.adapter = adapter;
        markers.clear();
        for (int position = 0; position < adapter.getCount(); position++)
        {
            Marker marker = new Marker(getContext());
            adapter.setupMarker(position, marker);
            markers.add(marker);
        }
        placeMarkers();
        invalidate();
    }

    public SimpleCircularViewAdapter getAdapter()
    {
        return adapter;
    }

    public Marker getMarker(int position)
    {
        return markers.get(position);
    }

    public void setOnCircularViewObjectClickListener(OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        placeMarkers();
    }

    private void placeMarkers()
    {
        float markerRadius = 0;
        for (Marker marker : markers)
        {
            markerRadius = Math.max(markerRadius, marker.getRadius());
        }
        float ringRadius = layer * RING_SPACING * markerRadius;
        for (int position = 0; position < markers.size(); position++)
        {
            // Clockwise from the top.
            double angle = 2 * Math.PI * position / markers.size() - Math.PI / 2;
            markers.get(position).setPosition(getWidth() / 2.f + ringRadius * (float) Math.cos(angle), getHeight() / 2.f + ringRadius * (float) Math.sin(angle));
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (Marker marker : markers)
        {
            marker.draw(canvas);
        }
    }

    /**
     * Takes only touches that hit one of its markers; the others go on to the view below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Marker hit = null;
        for (Marker marker : markers)
        {
            if (marker.contains(event.getX(), event.getY()))
            {
                hit = marker;
                break;
            }
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                pressedMarker = hit;
                return hit != null;

            case MotionEvent.ACTION_UP:
                if (hit != null && hit == pressedMarker && listener != null)
                {
                    listener.onMarkerClick(this, hit, markers.indexOf(hit));
                }
                pressedMarker = null;
                return hit != null;

            default:
                return pressedMarker != null;
        }
    }
}
