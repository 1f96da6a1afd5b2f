package com.nordenor.android.sdk.listeners;

import com.inmobi.ads.InMobiBanner;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands InMobi's banner events to the ad view. The adapter calls onLoadRequested as it issues the request,
 * before InMobi answers, so that only logs.
 */
public class InMobiBannerListener implements InMobiBanner.BannerAdListener {

    private final AbstractAdClientView adClientView;

    public InMobiBannerListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    public void onLoadRequested() {
        AdLog.debug("AdClientSDK", "InMobi banner requested", null);
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner banner) {
        adClientView.onNetworkAdReceived();
    }

    @Override
    public void onAdLoadFailed(InMobiBanner banner, String reason) {
        adClientView.onNetworkAdFailed("InMobi: " + reason);
    }
}
