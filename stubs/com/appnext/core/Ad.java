// Part of the Appnext stand-in: what the interstitial and the full-screen video share. Nothing is
// fetched or drawn: loadAd answers on the main thread, loaded when a placement id is set, an error
// otherwise; showAd shows nothing and tells whether a loaded ad was there.
package com.appnext.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public abstract class Ad {

    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdClicked onAdClicked;
    private OnAdError onAdError;
    private boolean loaded;

    protected Ad(String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (loaded && onAdLoaded != null) {
                onAdLoaded.adLoaded();
            } else if (!loaded && onAdError != null) {
                onAdError.adError("No placement id");
            }
        });
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
