package com.nordenor.android.sdk.listeners;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands AppLovin's interstitial events to the ad view; the adapter itself reports a dialog that is
 * ready at once (onLoadInterstitialAd), and a load that ends later is reported here.
 */
public class AppLovinAdListener extends AdEventListener implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {

    private final AbstractAdClientView adClientView;

    public AppLovinAdListener(AbstractAdClientView adClientView) {
        super(AdNetwork.APPLOVIN);
        this.adClientView = adClientView;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        onLoadInterstitialAd(adClientView, true);
    }

    @Override
    public void failedToReceiveAd() {
        onAdNotAvailable(adClientView);
    }

    @Override
    public void adDisplayed() {
        onAdDisplayed(adClientView);
    }

    @Override
    public void adClicked() {
        onClickedAd(adClientView);
    }
}
