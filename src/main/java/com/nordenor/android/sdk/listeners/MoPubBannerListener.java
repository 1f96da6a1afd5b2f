/*
 * Reports MoPub banner loads, failures and clicks to the inherited AdEventListener methods for the
 * one ad view, tagged MO_PUB; the MoPubView argument is never read.
 */
package com.nordenor.android.sdk.listeners;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands MoPub's banner events to the ad view.
 */
public class MoPubBannerListener extends AdEventListener implements MoPubView.BannerAdListener {

    private final AbstractAdClientView adClientView;

    public MoPubBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.MO_PUB);
        this.adClientView = adClientView;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The code's text goes in brackets, e.g. a code printing as X gives "Mopub: [X]", and a
        // null code gives "Mopub: [null]".
        onFailedToReceiveAd(adClientView, "Mopub: [" + errorCode + "]");
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        onClickedAd(adClientView);
    }
}
