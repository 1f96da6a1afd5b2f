/*
 * Reports Inneractive interstitial events for the one ad view, tagged INNERACTIVE: loads, default
 * ads, failures, shows and clicks each go to an inherited AdEventListener method. A default ad is
 * reported as a failure with a fixed reason, not as an ad received.
 */
package com.nordenor.android.sdk.listeners;

import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Inneractive's interstitial events to the ad view; a default (house) ad counts as no ad.
 */
public class InneractiveInterstitialListener extends AdEventListener implements InneractiveInterstitialView.InneractiveInterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public InneractiveInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.INNERACTIVE);
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialAdLoaded(InneractiveInterstitialView view) {
        // This and inneractiveInterstitialLoaded both report the ad received, so either load
        // callback counts.
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveInterstitialLoaded(InneractiveInterstitialView view) {
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view) {
        onFailedToReceiveAd(adClientView, "Received default interstitial ad from inneractive.");
    }

    @Override
    public void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode) {
        // A null error code becomes "null" through String.valueOf rather than throwing.
        onFailedToReceiveAd(adClientView, String.valueOf(errorCode));
    }

    @Override
    public void inneractiveInterstitialShown(InneractiveInterstitialView view) {
        onAdDisplayed(adClientView);
    }

    @Override
    public void inneractiveInterstitialClicked(InneractiveInterstitialView view) {
        onClickedAd(adClientView);
    }
}
