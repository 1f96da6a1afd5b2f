// Stand-in for Flurry's com.flurry.android.ads.FlurryAdInterstitial. Nothing is fetched or drawn:
// fetchAd answers on the main thread, fetched when FlurryAgent was initialised with an API key and
// the ad space is named, an error otherwise; displayAd of a fetched ad reports it displayed.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

public class FlurryAdInterstitial {

    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private FlurryAdTargeting targeting;
    private boolean fetched;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            fetched = FlurryAgent.isInitialized() && !TextUtils.isEmpty(adSpace);
            if (listener == null) {
                return;
            }
            if (fetched) {
                listener.onFetched();
            } else {
                listener.onError();
            }
        });
    }

    public void displayAd() {
        if (fetched && listener != null) {
            fetched = false;
            listener.onDisplay();
        }
    }

    public void destroy() {
        listener = null;
    }
}
