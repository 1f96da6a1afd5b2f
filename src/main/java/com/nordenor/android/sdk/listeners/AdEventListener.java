/*
 * Every handler ends in one of four view calls: onNetworkAdReceived, onNetworkAdFailed,
 * onNetworkAdShown or onNetworkAdClicked. Load reports go through the private helper loaded, and
 * failures through failed, which puts the network in front of the message. The many synonyms let
 * subclasses call whichever name fits their network's callbacks, with the same outcome.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands a network's events on to the ad view, whatever the network calls them: loaded, failed,
 * shown and clicked. A loaded report whose flag is false counts as failed.
 */
public abstract class AdEventListener {

    /**
     * The network this listener reports for. Its text prefixes the loaded log line and every
     * failure message.
     */
    private final AdNetwork network;

    public AdEventListener(AdNetwork network) {
        this.network = network;
    }

    public void onReceivedAd(AbstractAdClientView view) {
        loaded(view, true);
    }

    public void onLoadedAd(AbstractAdClientView view) {
        loaded(view, true);
    }

    public void onLoadedAd(AbstractAdClientView view, boolean loaded) {
        loaded(view, loaded);
    }

    public void onLoadInterstitialAd(AbstractAdClientView view, boolean loaded) {
        loaded(view, loaded);
    }

    public void onAdLoaded(AbstractAdClientView view, boolean loaded) {
        loaded(view, loaded);
    }

    /**
     * Ready flags are treated exactly like loaded flags, so onInterstitialReady(view, false)
     * counts as a failure.
     */
    public void onInterstitialReady(AbstractAdClientView view, boolean ready) {
        loaded(view, ready);
    }

    public void onBannerReady(AbstractAdClientView view, boolean ready) {
        loaded(view, ready);
    }

    public void onPreloadReady(AbstractAdClientView view) {
        loaded(view, true);
    }

    /**
     * Fixed reasons are used here: with network N the view receives "N: no ad", and from the next
     * method "N: ad not available".
     */
    public void onNoAdReceived(AbstractAdClientView view) {
        failed(view, "no ad");
    }

    public void onAdNotAvailable(AbstractAdClientView view) {
        failed(view, "ad not available");
    }

    /**
     * A failure without a message yields "N: null", because Java string concatenation renders null
     * as that text.
     */
    public void onFailedToReceiveAd(AbstractAdClientView view) {
        failed(view, null);
    }

    public void onFailedToReceiveAd(AbstractAdClientView view, String message) {
        failed(view, message);
    }

    public void onAdFailed(AbstractAdClientView view) {
        failed(view, null);
    }

    public void onAdFailed(AbstractAdClientView view, String message) {
        failed(view, message);
    }

    public void onShowAd(AbstractAdClientView view) {
        view.onNetworkAdShown();
    }

    public void onAdDisplayed(AbstractAdClientView view) {
        view.onNetworkAdShown();
    }

    public void onClickedAd(AbstractAdClientView view) {
        view.onNetworkAdClicked();
    }

    public void onAdClicked(AbstractAdClientView view) {
        view.onNetworkAdClicked();
    }

    /**
     * Only a true flag is logged and counts as received. A false flag goes through failed with
     * "not loaded", so the view sees a single failure path.
     */
    private void loaded(AbstractAdClientView view, boolean loaded) {
        if (loaded) {
            AdLog.log("AdClientSDK", network + ": ad loaded", null);
            view.onNetworkAdReceived();
        } else {
            failed(view, "not loaded");
        }
    }

    /**
     * The network prefix tells the view which network failed, since it is the only context the
     * message carries.
     */
    private void failed(AbstractAdClientView view, String message) {
        view.onNetworkAdFailed(network + ": " + message);
    }
}
