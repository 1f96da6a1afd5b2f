package com.nordenor.android.sdk.listeners;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Facebook Audience Network's interstitial events to the ad view. The adapter calls onShown
 * right after showing the ad, so it reports the ad shown.
 */
public class FacebookInterstitialListener extends AdEventListener implements InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public FacebookInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetwork.FACEBOOK);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        onFailedToReceiveAd(adClientView, error.getErrorCode() + ": " + error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {
        onClickedAd(adClientView);
    }

    public void onShown() {
        onAdDisplayed(adClientView);
    }
}
