/*
 * Maps AerServ's single event callback for an interstitial onto the ad view with a switch on the
 * event type. The interstitial is handed over through setInterstitial after construction; on
 * dismiss, completion or failure it is killed on the UI thread and forgotten before the view hears
 * of the close or failure.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.util.List;

/**
 * Hands an AerServ interstitial's events to the ad view: preloaded is the ad received, loaded (on
 * show) the ad shown. A failed or finished interstitial is released.
 */
public class ClientAerServInterstitialListener extends AdEventListener implements AerServEventListener {

    private final Activity activity;
    private final AbstractAdClientView adClientView;
    /**
     * Null until setInterstitial is called and again after release, and release does nothing while
     * it is null.
     */
    private AerServInterstitial interstitial;

    public ClientAerServInterstitialListener(Activity activity, AbstractAdClientView adClientView) {
        super(AdNetwork.AER_SERV);
        this.activity = activity;
        this.adClientView = adClientView;
    }

    public void setInterstitial(AerServInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onAerServEvent(AerServEvent event, List<Object> args) {
        switch (event) {
            case PRELOAD_READY:
                // Preloading, not AD_LOADED, marks the ad ready here; AD_LOADED below is treated
                // as the display.
                onInterstitialReady(adClientView, true);
                break;
            case AD_LOADED:
                onAdDisplayed(adClientView);
                break;
            case AD_CLICKED:
                onClickedAd(adClientView);
                break;
            case AD_DISMISSED:
            case AD_COMPLETED:
                release();
                adClientView.onNetworkAdClosed();
                break;
            case AD_FAILED:
                release();
                onFailedToReceiveAd(adClientView, "AerServ:" + args);
                break;
            default:
                break;
        }
    }

    private void release() {
        // The field is cleared before the kill is posted, so a second release, say AD_FAILED after
        // AD_DISMISSED, finds null and kills nothing twice; the final local lets the Runnable keep
        // the old reference.
        final AerServInterstitial done = interstitial;
        interstitial = null;
        if (done != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    done.kill();
                }
            });
        }
    }
}
