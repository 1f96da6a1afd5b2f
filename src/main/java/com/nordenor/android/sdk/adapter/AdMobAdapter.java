package com.nordenor.android.sdk.adapter;

import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.ClientAdMobInterstitialListener;
import com.nordenor.android.sdk.listeners.ClientAdMobViewListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements functionality of making AdMob ad requests
 */
public class AdMobAdapter extends AdNetworkAdapter {
    /**
     * The {@link com.google.android.gms.ads.AdSize} to be used for loading ads
     */
    private static final Map<AdType, AdSize> adSizes;

    static {   // Initialize adSizes mapping
        // Only these four types are supported. createBanner logs and returns null for any other
        // AdType.
        adSizes = new ConcurrentHashMap<AdType, AdSize>();

        adSizes.put(AdType.BANNER_320X50, AdSize.BANNER);
        adSizes.put(AdType.BANNER_300X250, AdSize.MEDIUM_RECTANGLE);
        adSizes.put(AdType.BANNER_468X60, AdSize.FULL_BANNER);
        adSizes.put(AdType.BANNER_728X90, AdSize.LEADERBOARD);
    }


    /**
     * AdMob Publisher ID (unit_id)
     */
    private final String adUnitId;

    /**
     * Class wrapper for {@link com.google.android.gms.ads.AdView}
     */
    private static class AdMobViewWrapper extends AdViewWrapper {
        /**
         * Publisher ID of ad network
         */
        private final String publisherId;

        /**
         * AdType of ad network
         */
        private final AdType adType;

        /* (non-Javadoc)
         * @see com.nordenor.android.sdk.view.AdViewWrapper#getView()
         */
        @Override
        public View getView() {
            // The wrapped view is always an AdView, so it is returned through the typed getter.
            return getAdView();
        }

        /**
         * Default constructor of {@link AdMobViewWrapper}
         *
         * @param adView      AdView to be wrapped
         * @param publisherId publisher ID to be associated with adView
         * @param adType      adType to be associated with adView
         */
        public AdMobViewWrapper(AdView adView, String publisherId, AdType adType) {
            super(adView);
            this.publisherId = publisherId;
            this.adType = adType;
        }

        /**
         * Returns the wrapped {@link AdView}
         */
        public AdView getAdView() {
            return (AdView) super.getView();
        }

        /* (non-Javadoc)
         * @see com.nordenor.android.sdk.view.AdViewWrapper#pause()
         */
        @Override
        public void pause() {
            // Lifecycle calls go straight to the AdView without running the base wrapper methods.
            getAdView().pause();
        }

        /* (non-Javadoc)
         * @see com.nordenor.android.sdk.view.AdViewWrapper#resume()
         */
        @Override
        public void resume() {
            getAdView().resume();
        }

        /* (non-Javadoc)
         * @see com.nordenor.android.sdk.view.AdViewWrapper#destroy()
         */
        @Override
        public void destroy() {
            getAdView().destroy();
        }
    }

    /**
     * Default constructor of {@link AdMobAdapter}
     *
     * @param configuration the JSONObject containing the adNetwork configuration required
     * @throws JSONException
     */
    public AdMobAdapter(JSONObject configuration) throws JSONException {
        this.adUnitId = getConfigValue(configuration, AdNetworkKey.PUBLISHER_ID);
    }

    /**
     * Reuses the pooled wrapper only when both the ad unit ID and the ad type match. Otherwise a
     * new AdView is built and stored in the pool under the AdMobViewWrapper class key. Either way,
     * a new request is loaded.
     */
    @Override
    public AdViewWrapper createBanner(Context context, AdType adType, AbstractAdClientView adClientView, boolean fullscreen) {
        AdMobViewWrapper adMobViewWrapper = null;
        AdSize adSize = adSizes.get(adType);
        if (adSize == null) {
            AdLog.log("AdClientSDK", "AdMob doesn't support specified format", null, true);
        } else {
            // Try to get AdMobViewWrapper from the pool
            adMobViewWrapper = adClientView.getViewWrapperFromPool(AdMobViewWrapper.class);
            // The null check comes first so the field comparisons never run on a missing wrapper.
            if ((adMobViewWrapper == null) || (!adMobViewWrapper.publisherId.equals(adUnitId)) || (adMobViewWrapper.adType != adType)) {
                AdView adView = new AdView(context);
                adView.setAdUnitId(adUnitId);
                adView.setAdSize(adSize);
                adView.setAdListener(new ClientAdMobViewListener(adClientView));

                // Put AdMobViewWrapper to the pool
                adMobViewWrapper = new AdMobViewWrapper(adView, adUnitId, adType);
                adClientView.putViewWrapperToPool(AdMobViewWrapper.class, adMobViewWrapper);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // A reused view also loads a fresh request on every call.
            adMobViewWrapper.getAdView().loadAd(adRequest);
        }
        return adMobViewWrapper;
    }

    @Override
    public InterstitialWrapper createInterstitial(final Context context, final AbstractAdClientView adClientView) {
        // Each call creates a new InterstitialAd that is not pooled, and loading starts here,
        // before show().
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        final ClientAdMobInterstitialListener clientAdMobInterstitialListener = new ClientAdMobInterstitialListener(adClientView, interstitial);
        interstitial.setAdListener(clientAdMobInterstitialListener);
        return new InterstitialWrapper(interstitial) {
            @Override
            public void show() {
                // The listener is told the ad was shown right after show() returns, not from an
                // SDK callback.
                interstitial.show();
                clientAdMobInterstitialListener.onInterstitialShown();
            }
        };
    }
}
