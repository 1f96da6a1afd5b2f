/*
 * Relays an AdMob interstitial's load, failure, open and close callbacks straight to the ad view's
 * onNetwork methods, without going through AdEventListener. A show can reach the view two ways:
 * through AdMob's onAdOpened or through onInterstitialShown, which the holder of the interstitial
 * calls.
 */
package com.nordenor.android.sdk.listeners;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands an AdMob interstitial's events to the ad view; the adapter, which holds the interstitial,
 * reports the show itself (onInterstitialShown).
 */
public class ClientAdMobInterstitialListener extends AdListener {

    private final AbstractAdClientView adClientView;

    public ClientAdMobInterstitialListener(AbstractAdClientView adClientView, InterstitialAd interstitial) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdLoaded() {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code goes into the reason, e.g. code 3 gives "AdMob: error 3".
        adClientView.onNetworkAdFailed("AdMob: error " + errorCode);
    }

    @Override
    public void onAdOpened() {
        adClientView.onNetworkAdShown();
    }

    @Override
    public void onAdClosed() {
        adClientView.onNetworkAdClosed();
    }

    public void onInterstitialShown() {
        adClientView.onNetworkAdShown();
    }
}
