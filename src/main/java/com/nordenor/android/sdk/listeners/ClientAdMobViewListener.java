package com.nordenor.android.sdk.listeners;

import com.google.android.gms.ads.AdListener;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands AdMob's banner events to the ad view; a banner opens its ad when clicked.
 */
public class ClientAdMobViewListener extends AdListener {

    private final AbstractAdClientView adClientView;

    public ClientAdMobViewListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdLoaded() {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        adClientView.onNetworkAdFailed("AdMob: error " + errorCode);
    }

    @Override
    public void onAdOpened() {
        adClientView.onNetworkAdClicked();
    }
}
