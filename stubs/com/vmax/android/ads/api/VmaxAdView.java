// Stand-in for Vmax's com.vmax.android.ads.api.VmaxAdView: a plain view for a banner, or the
// holder of an interstitial. Nothing is fetched or drawn: loadAd and cacheAd answer on the main
// thread, ready when the ad spot id is set, an error otherwise; showAd shows nothing and tells
// whether a ready ad was there.
package com.vmax.android.ads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class VmaxAdView extends View {

    public static final int UX_BANNER = 0;
    public static final int UX_INTERSTITIAL = 1;

    private final String adSpotId;
    private final int uxType;
    private VmaxAdListener listener;
    private boolean refresh = true;
    private boolean ready;

    public VmaxAdView(Context context, String adSpotId, int uxType) {
        super(context);
        this.adSpotId = adSpotId;
        this.uxType = uxType;
    }

    public void setAdListener(VmaxAdListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refresh = false;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(adSpotId);
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onAdReady(this);
            } else {
                listener.onAdError(this, "No ad spot id");
            }
        });
    }

    public void cacheAd() {
        loadAd();
    }

    public boolean showAd() {
        boolean shown = ready;
        ready = false;
        return shown;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        listener = null;
    }
}
