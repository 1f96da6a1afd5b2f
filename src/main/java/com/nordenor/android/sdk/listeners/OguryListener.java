package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import io.presage.utils.IADHandler;

/**
 * Hands Ogury's interstitial events to the ad view. Ogury shows an ad as soon as it finds one.
 */
public class OguryListener extends AdEventListener implements IADHandler {

    private final AbstractAdClientView adClientView;

    public OguryListener(AbstractAdClientView adClientView) {
        super(AdNetwork.OGURY);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdFound() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdNotFound() {
        onNoAdReceived(adClientView);
    }

    @Override
    public void onAdClosed() {
        adClientView.onNetworkAdClosed();
    }
}
