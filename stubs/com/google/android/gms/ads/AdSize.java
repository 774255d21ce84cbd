// Stand-in for Google mobile ads, which no registry here serves and which needs an ad server:
// it loads and shows nothing.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize();
}
