/*
 * Reports MoPub interstitial loads, failures, shows and clicks for the one ad view, tagged MO_PUB,
 * each through the matching inherited AdEventListener method; the MoPubInterstitial argument is
 * never read.
 */
package com.nordenor.android.sdk.listeners;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands MoPub's interstitial events to the ad view.
 */
public class MoPubInterstitialListener extends AdEventListener implements MoPubInterstitial.InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public MoPubInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Same reason format as the banner: the code's text in brackets, e.g. "Mopub: [X]" for a
        // code printing as X.
        onFailedToReceiveAd(adClientView, "Mopub: [" + errorCode + "]");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        onAdDisplayed(adClientView);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        onClickedAd(adClientView);
    }
}
