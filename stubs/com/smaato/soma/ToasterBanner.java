// Stand-in for Smaato SOMA's com.smaato.soma.ToasterBanner: a banner shown over the given anchor
// view. Nothing is fetched or drawn: asyncLoadNewBanner tells each ad listener, on the main thread,
// the outcome ReceivedBanner.load gives for its settings.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToasterBanner {

    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> adListeners = new CopyOnWriteArrayList<>();

    public ToasterBanner(Context context, View anchor) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ReceivedBannerInterface banner = ReceivedBanner.load(adSettings);
            for (AdListenerInterface listener : adListeners) {
                listener.onReceiveAd(this, banner);
            }
        });
    }
}
