/*
 * Gives adapters alternative event names, each forwarding directly to the matching AdEventListener
 * handler, so results still reach the ad view through its loaded and failed paths.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * The generic listener under the names some adapters use.
 */
public abstract class AbstractAdEventListener extends AdEventListener {

    public AbstractAdEventListener(AdNetwork network) {
        super(network);
    }

    public void onLoaded(AbstractAdClientView view, boolean loaded) {
        onLoadedAd(view, loaded);
    }

    public void onFailed(AbstractAdClientView view, String message) {
        onFailedToReceiveAd(view, message);
    }

    public void onClicked(AbstractAdClientView view) {
        onClickedAd(view);
    }

    public void onDisplayed(AbstractAdClientView view) {
        onAdDisplayed(view);
    }

    /**
     * onError carries no message, so for network N the view receives "N: null".
     */
    public void onError(AbstractAdClientView view) {
        onAdFailed(view);
    }
}
