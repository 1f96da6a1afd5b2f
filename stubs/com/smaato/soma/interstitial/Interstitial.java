// Stand-in for Smaato SOMA's com.smaato.soma.interstitial.Interstitial. Nothing is fetched or
// drawn: asyncLoadNewBanner reports, on the main thread, ready to show when ReceivedBanner.load
// succeeds for its settings and failed otherwise; show of a ready ad reports it shown.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ReceivedBanner;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

public class Interstitial {

    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Activity activity) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = ReceivedBanner.load(adSettings).getStatus() != BannerStatus.ERROR;
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onReadyToShow();
            } else {
                listener.onFailedToLoadAd();
            }
        });
    }

    public void show() {
        if (ready && listener != null) {
            ready = false;
            listener.onWillShow();
        }
    }
}
