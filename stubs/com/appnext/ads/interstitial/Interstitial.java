// Stand-in for Appnext's com.appnext.ads.interstitial.Interstitial, the interstitial ad:
// loaded and shown as the stand-in's com.appnext.core.Ad says.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {

    public Interstitial(Context context, String placementId) {
        super(placementId);
    }
}
