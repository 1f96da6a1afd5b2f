/*
 * Routes AdMarvel banner callbacks for receive, failure and click to the inherited AdEventListener
 * methods for the one ad view passed in, tagged ADMARVEL. No callback reads its AdMarvelView
 * argument.
 */
package com.nordenor.android.sdk.listeners;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands AdMarvel's banner events to the ad view.
 */
public class ClientAdMarvelViewListener extends AdEventListener implements AdMarvelView.AdMarvelViewListener {

    private final AbstractAdClientView adClientView;

    public ClientAdMarvelViewListener(AbstractAdClientView adClientView) {
        super(AdNetwork.ADMARVEL);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd(AdMarvelView adMarvelView) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
        // The reason is the code, a colon and the reason, e.g. code 2 with reason R gives "2: R".
        onFailedToReceiveAd(adClientView, errorCode + ": " + errorReason);
    }

    @Override
    public void onClickAd(AdMarvelView adMarvelView) {
        onClickedAd(adClientView);
    }
}
