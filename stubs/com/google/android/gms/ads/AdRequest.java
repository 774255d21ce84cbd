// Stand-in for Google mobile ads, which no registry here serves and which needs an ad server:
// it loads and shows nothing.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
