// Stand-in for the CircularView library, which no registry here serves: a small working
// replacement written from this app's calls.
package com.sababado.circularview;

/**
 * Tells a CircularView how many markers it has and sets each one up.
 */
public abstract class SimpleCircularViewAdapter
{
    public abstract int getCount();

    public abstract void setupMarker(int position, Marker marker);
}
