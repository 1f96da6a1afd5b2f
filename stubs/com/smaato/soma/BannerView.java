// Stand-in for Smaato SOMA's com.smaato.soma.BannerView: a plain banner view. No ad is fetched:
// asyncLoadNewBanner tells each ad listener, on the main thread, the outcome ReceivedBanner.load
// gives for the view's settings.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BannerView extends View {

    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> adListeners = new CopyOnWriteArrayList<>();
    private boolean autoReload = true;

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoReloadEnabled(boolean autoReload) {
        this.autoReload = autoReload;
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

    public void destroy() {
        adListeners.clear();
    }
}
