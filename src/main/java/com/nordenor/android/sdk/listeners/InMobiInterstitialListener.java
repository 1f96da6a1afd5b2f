package com.nordenor.android.sdk.listeners;

import com.inmobi.ads.InMobiInterstitial;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands InMobi's interstitial events to the ad view. The adapter calls onLoadRequested once the request is
 * issued, before InMobi answers, so that only logs.
 */
public class InMobiInterstitialListener implements InMobiInterstitial.InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public InMobiInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    public void onLoadRequested() {
        AdLog.debug("AdClientSDK", "InMobi interstitial requested", null);
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial interstitial, String reason) {
        adClientView.onNetworkAdFailed("InMobi: " + reason);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial interstitial) {
        adClientView.onNetworkAdShown();
    }
}
