/*
 * Builds Vmax banner and interstitial ads for one ad spot id taken from the server response. Each
 * call creates a fresh VmaxAdView with its own listener and starts loading. The result is wrapped
 * so the client view's pause, resume and destroy calls reach the Vmax view's onPause, onResume and
 * onDestroy.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;

import com.nordenor.android.sdk.listeners.VmaxBannerListener;
import com.nordenor.android.sdk.listeners.VmaxInterstitialListener;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.vmax.android.ads.api.VmaxAdView;

import org.json.JSONException;
import org.json.JSONObject;

public class VmaxAdapter extends AdNetworkAdapter {

    private final String adSpotId;

    public VmaxAdapter(JSONObject jsonResponse) throws JSONException {
        adSpotId = getString(jsonResponse, AdNetworkKey.AD_SPOT_ID);
    }

    @Override
    public AdViewWrapper createBanner(final Context context,
                                             AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
        final VmaxAdView adView = new VmaxAdView(context, adSpotId, VmaxAdView.UX_BANNER);
        VmaxBannerListener adListener = new VmaxBannerListener(adClientView);
        adView.setAdListener(adListener);
        // Refresh is stopped before loadAd, so this view is loaded once here.
        adView.stopRefresh();
        adView.loadAd();

        return new AdViewWrapper(adView) {

            @Override
            public void pauseAd() {
                adView.onPause();
            }

            @Override
            public void resumeAd() {
                adView.onResume();
            }

            @Override
            public void destroy() {
                adView.onDestroy();
            }
        };
    }

    @Override
    public InterstitialWrapper createInterstitial(Context context, AbstractAdClientView adClientView) {
        final VmaxAdView adView = new VmaxAdView(context, adSpotId, VmaxAdView.UX_INTERSTITIAL);
        final VmaxInterstitialListener adListener = new VmaxInterstitialListener(adClientView);

        // The listener is reset before it is attached. cacheAd then preloads the interstitial
        // without showing it, so it appears only when show is called.
        adListener.reset();
        adView.setAdListener(adListener);
        adView.cacheAd();

        return new InterstitialWrapper(adView) {

            @Override
            public void show() {
                // onShown is reported right after showAd is called, not from a Vmax callback.
                adView.showAd();
                adListener.onShown();
            }

            @Override
            public void pauseAd() {
                adView.onPause();
            }

            @Override
            public void resumeAd() {
                adView.onResume();
            }

            @Override
            public void destroy() {
                adView.onDestroy();
            }
        };

    }
}
