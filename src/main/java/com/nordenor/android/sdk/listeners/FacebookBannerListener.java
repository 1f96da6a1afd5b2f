/*
 * Reports an Audience Network banner's load, error and click to the inherited AdEventListener
 * methods for the one ad view, tagged FACEBOOK; the Ad argument is never read.
 */
package com.nordenor.android.sdk.listeners;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Facebook Audience Network's banner events to the ad view.
 */
public class FacebookBannerListener extends AdEventListener implements AdListener {

    private final AbstractAdClientView adClientView;

    public FacebookBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.FACEBOOK);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The reason joins code and message, e.g. code 7 and message M give "7: M"; a null error
        // would throw NullPointerException here.
        onFailedToReceiveAd(adClientView, error.getErrorCode() + ": " + error.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {
        onClickedAd(adClientView);
    }
}
