/*
 * Passes MobFox interstitial loads, failures and shows straight to the ad view's
 * onNetworkAdReceived, onNetworkAdFailed and onNetworkAdShown, without going through
 * AdEventListener; the InterstitialAd argument is never read.
 */
package com.nordenor.android.sdk.listeners;

import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands MobFox's interstitial events to the ad view.
 */
public class MobfoxInterstitialListener implements InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public MobfoxInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialLoaded(InterstitialAd interstitial) {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onInterstitialFailed(InterstitialAd interstitial, Exception e) {
        // As for the banner, the reason is the exception's message, and "Mobfox: null" when it has
        // none.
        adClientView.onNetworkAdFailed("Mobfox: " + e.getMessage());
    }

    @Override
    public void onInterstitialShown(InterstitialAd interstitial) {
        adClientView.onNetworkAdShown();
    }
}
