// Stand-in for Google Mobile Ads (not served in a form that runs here): it serves no ad.
// The banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Fetches nothing; the library requests a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
