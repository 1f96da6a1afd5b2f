/*
 * Reports Inneractive banner results and clicks for the one ad view, tagged INNERACTIVE. Three
 * load outcomes are told apart: a real banner is received, while a default banner and a failure
 * are both reported as failures with a reason.
 */
package com.nordenor.android.sdk.listeners;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Inneractive's banner events to the ad view; a default (house) banner counts as no ad.
 */
public class InneractiveBannerListener extends AdEventListener implements InneractiveAdView.InneractiveBannerAdListener {

    private final AbstractAdClientView adClientView;

    public InneractiveBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.INNERACTIVE);
        this.adClientView = adClientView;
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView adView) {
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveDefaultBannerLoaded(InneractiveAdView adView) {
        onFailedToReceiveAd(adClientView, "Received default banner ad from inneractive.");
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode) {
        // String.valueOf gives the error code's text, or "null" for a null code.
        onFailedToReceiveAd(adClientView, String.valueOf(errorCode));
    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView adView) {
        onClickedAd(adClientView);
    }
}
