/*
 * Serves as both StartApp's load listener and its display listener for one interstitial. Load
 * success, load failure, display and click go to the inherited handlers, with the ad view the
 * listener was built for. The base class is written with its full package because StartApp's own
 * AdEventListener interface, imported here, has the same simple name.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;

/**
 * Hands StartApp's interstitial load, display and click to the ad view.
 */
public class StartAppInterstitialListener extends com.nordenor.android.sdk.listeners.AdEventListener implements AdEventListener, AdDisplayListener {

    private final AbstractAdClientView adClientView;

    public StartAppInterstitialListener(AbstractAdClientView adClientView) {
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
    public void adDisplayed() {
        onAdDisplayed(adClientView);
    }

    @Override
    public void adClicked() {
        onClickedAd(adClientView);
    }
}
