// Stand-in for MobFox's com.mobfox.sdk.interstitialads.InterstitialAd. Nothing is fetched or drawn:
// load answers on the main thread, loaded when an inventory hash is set, an error otherwise; show
// of a loaded ad reports it shown.
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    private String inventoryHash;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(inventoryHash);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, new IllegalStateException("No inventory hash"));
            }
        });
    }

    public void show() {
        if (loaded && listener != null) {
            loaded = false;
            listener.onInterstitialShown(this);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        listener = null;
    }
}
