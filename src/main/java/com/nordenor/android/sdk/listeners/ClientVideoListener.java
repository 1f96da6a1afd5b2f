/*
 * Reports a Smaato video ad's readiness, showing, landing-page opening, close and load failure for
 * the one ad view, tagged SMAATO. Ready to show is the ad received; the close skips
 * AdEventListener and goes straight to the view's onNetworkAdClosed.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.video.VASTAdListener;

/**
 * Hands Smaato's video ad events to the ad view.
 */
public class ClientVideoListener extends AdEventListener implements VASTAdListener {

    private final AbstractAdClientView adClientView;

    public ClientVideoListener(AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onReadyToShow() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onWillShow() {
        onAdDisplayed(adClientView);
    }

    @Override
    public void onWillOpenLandingPage() {
        onClickedAd(adClientView);
    }

    @Override
    public void onWillClose() {
        adClientView.onNetworkAdClosed();
    }

    @Override
    public void onFailedToLoadAd() {
        // No reason comes with the failure, so the overload without one is used.
        onFailedToReceiveAd(adClientView);
    }
}
