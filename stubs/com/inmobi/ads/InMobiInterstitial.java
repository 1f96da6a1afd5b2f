// Stand-in for InMobi's com.inmobi.ads.InMobiInterstitial. Nothing is fetched or drawn: load
// answers on the main thread, loaded when InMobiSdk was initialised with an account id and the
// placement id is positive, failed otherwise; show of a loaded ad reports it displayed.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener {

        void onAdLoadSucceeded(InMobiInterstitial interstitial);

        void onAdLoadFailed(InMobiInterstitial interstitial, String reason);

        void onAdDisplayed(InMobiInterstitial interstitial);
    }

    private final long placementId;
    private final InterstitialAdListener listener;
    private final Map<String, String> extras = new HashMap<>();
    private boolean loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras.putAll(extras);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = InMobiSdk.isInitialized() && placementId > 0;
            if (loaded) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, InMobiSdk.isInitialized() ? "Invalid placement id " + placementId : "SDK not initialised");
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdDisplayed(this);
        }
    }
}
