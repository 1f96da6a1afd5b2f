/*
 * Relays the SpotX ad view's load, error and start callbacks to the ad view's onNetwork methods,
 * and on onShown opens SpotXInterstitialActivity from the ad view's context. The start callback,
 * not the activity launch, is what reports the ad shown.
 */
package com.nordenor.android.sdk.listeners;

import android.content.Context;
import android.content.Intent;

import com.nordenor.android.sdk.SpotXInterstitialActivity;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.spotxchange.sdk.android.SpotxAdListener;

/**
 * Hands the SpotX ad view's events to the ad view; showing the interstitial starts
 * SpotXInterstitialActivity, which takes over the ad view that SpotXInterstitialActivity.show built.
 */
public class SpotXInterstitialListener extends ViewListener implements SpotxAdListener {

    private final AbstractAdClientView adClientView;

    public SpotXInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    /**
     * Only logs; the view hears nothing until adLoaded or adError.
     */
    public void onAdViewInitialized() {
        AdLog.log("AdClientSDK", "SpotX ad view initialized", null);
    }

    @Override
    public void onShown() {
        Context context = adClientView.getContext();
        context.startActivity(new Intent(context, SpotXInterstitialActivity.class));
    }

    @Override
    public void adLoaded() {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void adError() {
        // SpotX gives no detail with this error, so a fixed reason is sent.
        adClientView.onNetworkAdFailed("SpotX: no ad");
    }

    @Override
    public void adStarted() {
        adClientView.onNetworkAdShown();
    }
}
