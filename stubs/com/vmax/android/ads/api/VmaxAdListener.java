// Stand-in for Vmax's ad listener (com.vmax.android.ads.api): an ad's load result.
package com.vmax.android.ads.api;

public interface VmaxAdListener {

    void onAdReady(VmaxAdView adView);

    void onAdError(VmaxAdView adView, String error);
}
