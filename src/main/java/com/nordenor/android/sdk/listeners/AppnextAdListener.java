/*
 * Turns Appnext's load, error and click callbacks into the matching inherited AdEventListener
 * calls, each for the one ad view given at construction and tagged APPNEXT. None of the
 * implemented Appnext interfaces reports a show, so onShown must be called from outside once the
 * ad is on screen.
 */
package com.nordenor.android.sdk.listeners;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Appnext's interstitial events to the ad view; the adapter reports the show (onShown).
 */
public class AppnextAdListener extends AdEventListener implements OnAdLoaded, OnAdClicked, OnAdError {

    private final AbstractAdClientView adClientView;

    public AppnextAdListener(AbstractAdClientView adClientView) {
        super(AdNetwork.APPNEXT);
        this.adClientView = adClientView;
    }

    @Override
    public void adLoaded() {
        onReceivedAd(adClientView);
    }

    @Override
    public void adError(String error) {
        // Appnext's error text is passed on unchanged as the failure reason.
        onFailedToReceiveAd(adClientView, error);
    }

    @Override
    public void adClicked() {
        onClickedAd(adClientView);
    }

    public void onShown() {
        onAdDisplayed(adClientView);
    }
}
