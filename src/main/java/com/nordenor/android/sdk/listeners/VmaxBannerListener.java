/*
 * Turns Vmax's two banner callbacks into the ad view's network reports: ready becomes received,
 * and error becomes failed.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vmax.android.ads.api.VmaxAdListener;
import com.vmax.android.ads.api.VmaxAdView;

/**
 * Hands Vmax's banner events to the ad view.
 */
public class VmaxBannerListener implements VmaxAdListener {

    private final AbstractAdClientView adClientView;

    public VmaxBannerListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdReady(VmaxAdView adView) {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onAdError(VmaxAdView adView, String error) {
        // The prefix names the network in the failure reason, which the view sends on with its
        // error statistic.
        adClientView.onNetworkAdFailed("Vmax: " + error);
    }
}
