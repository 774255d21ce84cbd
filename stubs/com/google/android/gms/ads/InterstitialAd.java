// Stand-in for Google mobile ads, which no registry here serves and which needs an ad server:
// it loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private boolean loaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    /**
     * Marks the ad loaded at once, since there is no ad server to load it from.
     */
    public void loadAd(AdRequest request)
    {
        loaded = true;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Uses the loaded ad up.
     */
    public void show()
    {
        loaded = false;
    }
}
