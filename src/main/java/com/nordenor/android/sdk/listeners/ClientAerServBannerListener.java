/*
 * Maps AerServ's single event callback for a banner onto the ad view with a switch on the event
 * type; unnamed events fall to default and are dropped. Preloading triggers the show, and only the
 * later AD_LOADED counts as the ad received.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.util.List;

/**
 * Hands an AerServ banner's events to the ad view: once preloaded the banner is shown (on the UI
 * thread), and its load is the ad received.
 */
public class ClientAerServBannerListener extends AdEventListener implements AerServEventListener {

    private final Activity activity;
    private final AbstractAdClientView adClientView;
    private final AerServBanner banner;

    public ClientAerServBannerListener(Activity activity, AbstractAdClientView adClientView, AerServBanner banner) {
        super(AdNetwork.AER_SERV);
        this.activity = activity;
        this.adClientView = adClientView;
        this.banner = banner;
    }

    @Override
    public void onAerServEvent(AerServEvent event, List<Object> args) {
        switch (event) {
            case PRELOAD_READY:
                // Activity.runOnUiThread runs show directly when already on the UI thread and
                // otherwise posts it there, so the show happens on the UI thread whichever thread
                // delivers the event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.show();
                    }
                });
                break;
            case AD_LOADED:
                onReceivedAd(adClientView);
                break;
            case AD_CLICKED:
                onClickedAd(adClientView);
                break;
            case AD_FAILED:
                // The argument list is appended through its toString, e.g. a list holding
                // "timeout" gives "AerServ:[timeout]", and a null list gives "AerServ:null".
                onFailedToReceiveAd(adClientView, "AerServ:" + args);
                break;
            default:
                break;
        }
    }
}
