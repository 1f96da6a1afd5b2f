// Stand-in for Flurry's com.flurry.android.ads.FlurryAdTargeting.
package com.flurry.android.ads;

public class FlurryAdTargeting {

    boolean testAds;

    /**
     * The flag is only stored; Flurry's would request test ads.
     */
    public void setEnableTestAds(boolean testAds) {
        this.testAds = testAds;
    }
}
