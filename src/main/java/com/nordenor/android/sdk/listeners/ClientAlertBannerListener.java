/*
 * Reports Smaato alert-banner state to the ad view: about to show counts as displayed, about to
 * leave the activity as a click, and cancelling the alert as a close, which goes straight to the
 * view rather than through AdEventListener.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AlertBannerStateListener;

/**
 * Hands the display of Smaato's alert and full-screen banners to the ad view.
 */
public class ClientAlertBannerListener extends AdEventListener implements AlertBannerStateListener {

    private final AbstractAdClientView adClientView;

    public ClientAlertBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onWillShowBanner() {
        onAdDisplayed(adClientView);
    }

    @Override
    public void onWillLeaveActivity() {
        onClickedAd(adClientView);
    }

    @Override
    public void onWillCancelAlert() {
        adClientView.onNetworkAdClosed();
    }
}
