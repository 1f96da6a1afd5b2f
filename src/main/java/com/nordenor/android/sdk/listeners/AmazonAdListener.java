/*
 * Only load success and load failure reach the ad view; an expansion is just logged. Each event is
 * logged under the AdClientSDK tag before it is forwarded, and only when the logging flag is set.
 */
package com.nordenor.android.sdk.listeners;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Hands Amazon's banner and interstitial events to the ad view, logging each when logging is on.
 */
public class AmazonAdListener extends AdEventListener implements AdListener {

    /**
     * Fixed at construction. When it is false, log does nothing, but events still reach the view.
     */
    private final boolean logging;
    private final AbstractAdClientView adClientView;

    public AmazonAdListener(AbstractAdClientView adClientView, boolean logging) {
        super(AdNetwork.AMAZON);
        this.adClientView = adClientView;
        this.logging = logging;
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        log("loaded");
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        // The same error message goes into the log and into the failure text passed to the view.
        log("failed: " + error.getMessage());
        onFailedToReceiveAd(adClientView, error.getMessage());
    }

    @Override
    public void onAdExpanded(Ad ad) {
        // An expansion only logs; the ad view is not told.
        log("expanded");
    }

    private void log(String event) {
        if (logging) {
            AdLog.debug("AdClientSDK", "Amazon ad " + event, null);
        }
    }
}
