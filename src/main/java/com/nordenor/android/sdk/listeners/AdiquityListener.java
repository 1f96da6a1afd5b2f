/*
 * Adapts AdIquity's in-app banner callbacks. A completed request becomes a received ad, while a
 * completed request with no ad and a failed request become failures reading "no ad" and "null". A
 * click is reported to the view as a click.
 */
package com.nordenor.android.sdk.listeners;

import com.adiquity.android.adlistener.AdIquityInAppAdListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands AdIquity's banner events to the ad view.
 */
public class AdiquityListener extends AdEventListener implements AdIquityInAppAdListener {

    private final AbstractAdClientView adClientView;

    public AdiquityListener(AbstractAdClientView adClientView) {
        super(AdNetwork.ADIQUITY);
        this.adClientView = adClientView;
    }

    @Override
    public void adRequestCompleted() {
        onReceivedAd(adClientView);
    }

    @Override
    public void adRequestCompletedNoAd() {
        onNoAdReceived(adClientView);
    }

    @Override
    public void adRequestFailed() {
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onAdClick() {
        onClickedAd(adClientView);
    }
}
