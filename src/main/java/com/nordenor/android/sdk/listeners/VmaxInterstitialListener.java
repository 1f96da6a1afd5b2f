package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vmax.android.ads.api.VmaxAdListener;
import com.vmax.android.ads.api.VmaxAdView;

/**
 * Hands Vmax's interstitial events to the ad view, the load once per ad (reset starts a new one);
 * the adapter reports the show (onShown).
 */
public class VmaxInterstitialListener implements VmaxAdListener {

    private final AbstractAdClientView adClientView;
    private boolean reported;

    public VmaxInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    public void reset() {
        reported = false;
    }

    @Override
    public void onAdReady(VmaxAdView adView) {
        if (!reported) {
            reported = true;
            adClientView.onNetworkAdReceived();
        }
    }

    @Override
    public void onAdError(VmaxAdView adView, String error) {
        if (!reported) {
            reported = true;
            adClientView.onNetworkAdFailed("Vmax: " + error);
        }
    }

    public void onShown() {
        adClientView.onNetworkAdShown();
    }
}
