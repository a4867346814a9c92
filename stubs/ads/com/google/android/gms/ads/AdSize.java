// Stand-in for Google Mobile Ads (not served in a form that runs here): it serves no ad.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no size; the library's BANNER is 320x50.
     */
    public static final AdSize BANNER = new AdSize();
}
