// Stand-in for Facebook Audience Network's com.facebook.ads.AdView: a plain view of the banner
// height. No ad is fetched: loadAd answers on the main thread, loaded when the placement id is
// set, an AdError otherwise.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                adListener.onError(this, new AdError(1002, "No placement id"));
            } else {
                adListener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
