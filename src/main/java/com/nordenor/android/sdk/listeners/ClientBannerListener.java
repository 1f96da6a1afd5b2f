/*
 * Reports Smaato banner results and landing-page openings to the ad view under the SMAATO network.
 * A single receive callback carries both success and failure, so the banner's status decides which
 * is reported; closing the landing page reports nothing.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

/**
 * Hands Smaato's banner loads and landing-page opens to the ad view.
 */
public class ClientBannerListener extends AdEventListener implements AdListenerInterface, BannerStateListener {

    private final AbstractAdClientView adClientView;

    public ClientBannerListener(AbstractAdClientView adClientView) {
        super(AdNetwork.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd(Object sender, ReceivedBannerInterface banner) {
        // Only ERROR status is a failure, and any other status counts as received. The reason
        // joins code and message, e.g. code 1 and message M give "1: M".
        if (banner.getStatus() == BannerStatus.ERROR) {
            onFailedToReceiveAd(adClientView, banner.getErrorCode() + ": " + banner.getErrorMessage());
        } else {
            onReceivedAd(adClientView);
        }
    }

    @Override
    public void onWillOpenLandingPage() {
        onClickedAd(adClientView);
    }

    @Override
    public void onWillCloseLandingPage() {
        // nothing to report
    }
}
