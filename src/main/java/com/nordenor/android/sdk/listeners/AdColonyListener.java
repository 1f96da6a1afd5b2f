package com.nordenor.android.sdk.listeners;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands AdColony's interstitial events to the ad view. Only the first availability report (from the
 * adapter's zone check or from AdColony) counts; playback start is the ad shown and its end the ad
 * closed, or no ad when the zone had none to play.
 */
public class AdColonyListener extends AdEventListener implements AdColonyAdAvailabilityListener, AdColonyAdListener {

    private final AbstractAdClientView adClientView;
    private boolean availabilityReported;

    public AdColonyListener(AbstractAdClientView adClientView) {
        super(AdNetwork.ADCOLONY);
        this.adClientView = adClientView;
    }

    public void onAdAvailable() {
        if (!availabilityReported) {
            availabilityReported = true;
            onReceivedAd(adClientView);
        }
    }

    public void onAdUnavailable() {
        if (!availabilityReported) {
            availabilityReported = true;
            onAdNotAvailable(adClientView);
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        if (available) {
            onAdAvailable();
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        onAdDisplayed(adClientView);
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        if (ad.noFill()) {
            onNoAdReceived(adClientView);
        } else {
            adClientView.onNetworkAdClosed();
        }
    }
}
