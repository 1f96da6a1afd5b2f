/*
 * Implements both Flurry's banner and interstitial listener interfaces, so one instance can serve
 * either kind. Each fetch, error, click or display goes to the matching inherited AdEventListener
 * method for the same ad view, tagged FLURRY.
 */
package com.nordenor.android.sdk.listeners;

import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Flurry's banner and interstitial events to the ad view.
 */
public class FlurryListener extends AdEventListener implements FlurryAdBannerListener, FlurryAdInterstitialListener {

    private final AbstractAdClientView adClientView;

    public FlurryListener(AbstractAdClientView adClientView) {
        super(AdNetwork.FLURRY);
        this.adClientView = adClientView;
    }

    @Override
    public void onFetched() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onError() {
        // Flurry's error callback here carries no detail, so no reason is passed.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onClicked() {
        onClickedAd(adClientView);
    }

    @Override
    public void onDisplay() {
        onAdDisplayed(adClientView);
    }
}
