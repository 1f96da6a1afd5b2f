/*
 * Maps three more event names onto AdEventListener: a received ad with its loaded flag, a shown ad
 * screen, and a failed load.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * The generic listener under the names the Smaato adapter uses.
 */
public abstract class AbstractAdListener extends AdEventListener {

    public AbstractAdListener(AdNetwork network) {
        super(network);
    }

    /**
     * A false flag is reported to the view as a failure, not as a load.
     */
    public void onReceivedAd(AbstractAdClientView view, boolean loaded) {
        onLoadedAd(view, loaded);
    }

    public void onShowAdScreen(AbstractAdClientView view) {
        onAdDisplayed(view);
    }

    public void onFailedToLoadAd(AbstractAdClientView view) {
        onAdFailed(view);
    }
}
