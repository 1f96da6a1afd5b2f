// Stand-in for MobFox's com.mobfox.sdk.interstitialads.InterstitialAdListener.
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {

    void onInterstitialLoaded(InterstitialAd interstitial);

    void onInterstitialFailed(InterstitialAd interstitial, Exception e);

    void onInterstitialShown(InterstitialAd interstitial);
}
