// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveAdView: a plain banner view. No
// ad is fetched: loadAd answers on the main thread, loaded when the SDK is initialised and the view
// has an app id, INVALID_INPUT otherwise.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class InneractiveAdView extends View {

    public enum AdType {
        Banner, Rectangle
    }

    public interface InneractiveBannerAdListener {

        void inneractiveBannerLoaded(InneractiveAdView adView);

        void inneractiveDefaultBannerLoaded(InneractiveAdView adView);

        void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode);

        void inneractiveBannerClicked(InneractiveAdView adView);
    }

    private final String appId;
    private final AdType adType;
    private int refreshInterval;
    private InneractiveBannerAdListener listener;

    public InneractiveAdView(Context context, String appId, AdType adType) {
        super(context);
        this.appId = appId;
        this.adType = adType;
    }

    public void setRefreshInterval(int seconds) {
        // In this stub the interval is only stored and nothing reloads, while Inneractive's view
        // refreshes its banner at that interval.
        refreshInterval = seconds;
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (InneractiveAdManager.initialized && !TextUtils.isEmpty(appId)) {
                listener.inneractiveBannerLoaded(this);
            } else {
                listener.inneractiveBannerFailed(this, InneractiveErrorCode.INVALID_INPUT);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
