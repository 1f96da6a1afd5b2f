// Stand-in for Smaato SOMA's com.smaato.soma.video.Video, a VAST video ad. Nothing is fetched or
// played: asyncLoadNewBanner reports, on the main thread, ready to show when ReceivedBanner.load
// succeeds for its settings and failed otherwise; show of a ready ad reports it shown.
package com.smaato.soma.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ReceivedBanner;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

public class Video {

    private final AdSettings adSettings = new AdSettings();
    private VASTAdListener listener;
    private boolean ready;

    public Video(Activity activity) {
    }

    public void setVastAdListener(VASTAdListener listener) {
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
