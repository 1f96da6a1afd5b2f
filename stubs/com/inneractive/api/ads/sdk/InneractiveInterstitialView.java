// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveInterstitialView. Nothing is
// fetched or drawn: loadAd answers on the main thread, loaded when the SDK is initialised and the
// view has an app id, INVALID_INPUT otherwise; showAd of a ready ad reports it shown.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InneractiveInterstitialView {

    public interface InneractiveInterstitialAdListener {

        void onInterstitialAdLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);

        void inneractiveInterstitialShown(InneractiveInterstitialView view);

        void inneractiveInterstitialClicked(InneractiveInterstitialView view);
    }

    private final String appId;
    private InneractiveVideoFullscreenOrientationMode orientationMode;
    private InneractiveInterstitialAdListener listener;
    private boolean ready;

    /**
     * The context is ignored in this stub, while Inneractive's view uses it to present the ad.
     */
    public InneractiveInterstitialView(Context context, String appId) {
        this.appId = appId;
    }

    /**
     * The mode is only stored in this stub, since no video is played, while Inneractive applies it
     * to full-screen video.
     */
    public void setVideoFullscreenOrientationMode(InneractiveVideoFullscreenOrientationMode mode) {
        orientationMode = mode;
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = InneractiveAdManager.initialized && !TextUtils.isEmpty(appId);
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.inneractiveInterstitialLoaded(this);
            } else {
                listener.inneractiveInterstitialFailed(this, InneractiveErrorCode.INVALID_INPUT);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready && listener != null) {
            ready = false;
            listener.inneractiveInterstitialShown(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
