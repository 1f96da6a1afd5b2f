/*
 * Routes Chartboost interstitial callbacks for cache, load failure, display and click to the
 * inherited AdEventListener methods, always for the single ad view passed in, tagged CHARTBOOST.
 * The location argument Chartboost supplies is never read, so events from every location land on
 * the same view.
 */
package com.nordenor.android.sdk.listeners;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Chartboost's interstitial events to the ad view.
 */
public class ChartboostListener extends AdEventListener implements ChartboostDelegate {

    private final AbstractAdClientView adClientView;

    public ChartboostListener(AbstractAdClientView adClientView) {
        super(AdNetwork.CHARTBOOST);
        this.adClientView = adClientView;
    }

    @Override
    public void didCacheInterstitial(String location) {
        onReceivedAd(adClientView);
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        // String.valueOf turns the impression error into its text, and a null error into "null"
        // instead of throwing.
        onFailedToReceiveAd(adClientView, String.valueOf(error));
    }

    @Override
    public void didDisplayInterstitial(String location) {
        onAdDisplayed(adClientView);
    }

    @Override
    public void didClickInterstitial(String location) {
        onClickedAd(adClientView);
    }
}
