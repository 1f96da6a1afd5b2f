// Stand-in for Smaato SOMA's com.smaato.soma.AlertBanner: an ad shown as an alert. Nothing is
// fetched or drawn: asyncLoadNewBanner tells each ad listener, on the main thread, the outcome
// ReceivedBanner.load gives for its ids, and when that succeeds the alert counts as shown.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlertBanner {

    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> adListeners = new CopyOnWriteArrayList<>();
    private AlertBannerStateListener stateListener;

    public AlertBanner(Context context) {
    }

    public void setPublisherId(int publisherId) {
        adSettings.setPublisherId(publisherId);
    }

    public void setAdSpaceId(int adspaceId) {
        adSettings.setAdspaceId(adspaceId);
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setAlertBannerStateListener(AlertBannerStateListener listener) {
        stateListener = listener;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ReceivedBannerInterface banner = ReceivedBanner.load(adSettings);
            for (AdListenerInterface listener : adListeners) {
                listener.onReceiveAd(this, banner);
            }
            if (banner.getStatus() != BannerStatus.ERROR && stateListener != null) {
                stateListener.onWillShowBanner();
            }
        });
    }
}
