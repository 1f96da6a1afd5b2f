// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the callbacks an AdView or
// InterstitialAd stand-in reports its load result and display through. Each does nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
