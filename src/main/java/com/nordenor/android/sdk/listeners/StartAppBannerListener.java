/*
 * Passes StartApp's banner callbacks on to the mediation layer. Each of the three callbacks
 * forwards, with no logic of its own, to the inherited handler for the same event, always with the
 * ad view fixed at construction.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.banner.BannerListener;

/**
 * Hands StartApp's banner events to the ad view.
 */
public class StartAppBannerListener extends AdEventListener implements BannerListener {

    private final AbstractAdClientView adClientView;

    public StartAppBannerListener(AbstractAdClientView adClientView) {
        // The network tag goes to the base class, so every report from this listener is made under
        // START_APP.
        super(AdNetwork.START_APP);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onFailedToReceiveAd() {
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onClick() {
        onClickedAd(adClientView);
    }
}
