/*
 * Passes MobFox banner loads and errors straight to the ad view's onNetwork methods, without
 * AdEventListener.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.mobfox.sdk.bannerads.BannerListener;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands MobFox's banner events to the ad view.
 */
public class MobfoxBannerListener implements BannerListener {

    private final AbstractAdClientView adClientView;

    public MobfoxBannerListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onBannerLoaded(View banner) {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onBannerError(View banner, Exception e) {
        // The exception's message is the reason; an exception without one gives "Mobfox: null".
        adClientView.onNetworkAdFailed("Mobfox: " + e.getMessage());
    }
}
