// Stand-in for Flurry's com.flurry.android.ads.FlurryAdBanner: a banner for an ad space, drawn into
// the given layout. No ad is fetched: a fetch answers on the main thread, fetched when FlurryAgent
// was initialised with an API key and the ad space is named, an error otherwise; a displayed banner
// is a plain view added to the layout.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

public class FlurryAdBanner {

    private final Context context;
    private final ViewGroup layout;
    private final String adSpace;
    private FlurryAdBannerListener listener;
    private FlurryAdTargeting targeting;
    private View adView;

    public FlurryAdBanner(Context context, ViewGroup layout, String adSpace) {
        this.context = context;
        this.layout = layout;
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public void fetchAd() {
        fetch(false);
    }

    public void fetchAndDisplayAd() {
        fetch(true);
    }

    private void fetch(final boolean display) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean fetched = FlurryAgent.isInitialized() && !TextUtils.isEmpty(adSpace);
            if (fetched && display && adView == null) {
                adView = new View(context);
                layout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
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

    public void destroy() {
        listener = null;
        if (adView != null) {
            layout.removeView(adView);
            adView = null;
        }
    }
}
