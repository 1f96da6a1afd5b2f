/*
 * Reports a Smaato interstitial's readiness, showing, landing-page opening and load failure to the
 * inherited AdEventListener methods for the one ad view, tagged SMAATO. Ready to show counts as
 * the ad received, and opening the landing page as a click.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.interstitial.InterstitialAdListener;

/**
 * Hands Smaato's interstitial events to the ad view.
 */
public class ClientInterstitialListener extends AdEventListener implements InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public ClientInterstitialListener(AbstractAdClientView adClientView) {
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
    public void onFailedToLoadAd() {
        // Smaato passes no reason here, so the overload without one is used.
        onFailedToReceiveAd(adClientView);
    }
}
