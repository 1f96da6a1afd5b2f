// Stand-in for AdMarvel's com.admarvel.android.ads.AdMarvelAd: a received ad, for the partner and
// site it was asked for.
package com.admarvel.android.ads;

public class AdMarvelAd {

    final String partnerId;
    final String siteId;

    AdMarvelAd(String partnerId, String siteId) {
        this.partnerId = partnerId;
        this.siteId = siteId;
    }
}
