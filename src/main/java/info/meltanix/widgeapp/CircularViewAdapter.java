/*
 * Supplies the markers for one ring of app icons: layer n gets 4n markers, each showing the
 * drawable at its position, sized by screen density and scale.
 */
package info.meltanix.widgeapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.sababado.circularview.Marker;
import com.sababado.circularview.SimpleCircularViewAdapter;

public class CircularViewAdapter extends SimpleCircularViewAdapter
{
    private final int count;
    private final Drawable[] drawables;
    private final float scale;
    private Context context;

    public CircularViewAdapter(Context context, int layer, Drawable[] drawables)
    {
        this(context, layer, drawables, 1.f);
    }
    public CircularViewAdapter(Context context, int layer, Drawable[] drawables, float scale)
    {
        // For example, layer 2 gives 8 markers, and drawables needs at least that many entries.
        this.count = layer * 4;
        this.drawables = drawables;
        this.context = context;
        this.scale = scale;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public void setupMarker(int position, Marker marker)
    {
        marker.setFitToCircle(true);
        // The radius is 20*(density+0.5)*scale, so density 2 and scale 1.5 give 20*2.5*1.5 = 75.
        marker.setRadius(20.f * (context.getResources().getDisplayMetrics().density + .5f) * scale);

        // A null drawable, from an app that could not be resolved, shows not_found instead.
        if (drawables[position] == null)
        {
            marker.setSrc(R.drawable.not_found);
        }
        else
        {
            marker.setSrc(drawables[position]);
            marker.setCenterBackgroundColor(Color.TRANSPARENT);
        }
    }
}
