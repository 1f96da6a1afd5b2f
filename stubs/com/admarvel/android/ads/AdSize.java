// Stand-in for AdMarvel's com.admarvel.android.ads.AdSize: a banner height in dp, or AUTO.
package com.admarvel.android.ads;

public enum AdSize {
    HEIGHT_50(50), HEIGHT_90(90), HEIGHT_250(250), HEIGHT_AUTO(0);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
