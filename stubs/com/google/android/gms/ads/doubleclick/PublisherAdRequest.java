// Stand-in for Google mobile ads, which no registry here serves and which needs an ad server:
// it loads and shows nothing.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest
{
    public static class Builder
    {
        public PublisherAdRequest build()
        {
            return new PublisherAdRequest();
        }
    }
}
