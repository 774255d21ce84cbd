// Stand-in for Google mobile ads, which no registry here serves and which needs an ad server:
// it loads and shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * An empty banner view: it takes no height, since it has no ad to show.
 */
public class PublisherAdView extends View
{
    public PublisherAdView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdSizes(AdSize... sizes)
    {
    }

    public void loadAd(PublisherAdRequest request)
    {
    }

    public void destroy()
    {
    }
}
