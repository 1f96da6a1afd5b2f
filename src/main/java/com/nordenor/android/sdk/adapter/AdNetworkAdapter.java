package com.nordenor.android.sdk.adapter;

import android.content.Context;

import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the network adapters, each built from its network's parameter object. The ad view calls
 * createBanner and createInterstitial; adapters name their factory methods differently, so each
 * default hands on to the next name and an adapter overrides the one it uses.
 */
public abstract class AdNetworkAdapter {

    /**
     * Whether the network's SDK is reached by reflection (each adapter reads its own name of the
     * flag). The SDKs are built into the app, so the adapters call them directly.
     */
    protected boolean useReflection;
    protected boolean useDynamicLoader;
    protected boolean libraryLessMode;
    protected boolean useProxyListener;
    protected boolean isCustomDexLoaded;

    public AdNetworkAdapter() {
    }

    /**
     * A required parameter; throws JSONException when it is missing.
     */
    protected String getString(JSONObject configuration, AdNetworkKey key) throws JSONException {
        return configuration.getString(key.getKey());
    }

    protected String getParameter(JSONObject configuration, AdNetworkKey key) throws JSONException {
        return getString(configuration, key);
    }

    protected String getConfigValue(JSONObject configuration, AdNetworkKey key) throws JSONException {
        return getString(configuration, key);
    }

    protected String getRequiredValue(JSONObject configuration, AdNetworkKey key) throws JSONException {
        return getString(configuration, key);
    }

    public AdViewWrapper createBanner(Context context, AdType adType, AbstractAdClientView adClientView,
                                      boolean dueToVisibilityChange) throws Exception {
        return createViewWrapper(context, adType, adClientView, dueToVisibilityChange);
    }

    public AdViewWrapper createViewWrapper(Context context, AdType adType, AbstractAdClientView adClientView,
                                           boolean dueToVisibilityChange) throws Exception {
        return loadBanner(context, adType, adClientView, dueToVisibilityChange);
    }

    public AdViewWrapper loadBanner(Context context, AdType adType, AbstractAdClientView adClientView,
                                    boolean dueToVisibilityChange) throws Exception {
        return createBannerAd(context, adType, adClientView, dueToVisibilityChange);
    }

    public AdViewWrapper createBannerAd(Context context, AdType adType, AbstractAdClientView adClientView,
                                        boolean dueToVisibilityChange) throws Exception {
        return loadAd(context, adType, adClientView, dueToVisibilityChange);
    }

    public AdViewWrapper loadAd(Context context, AdType adType, AbstractAdClientView adClientView,
                                boolean dueToVisibilityChange) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " serves no banners");
    }

    public InterstitialWrapper createInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        return createInterstitialWrapper(context, adClientView);
    }

    public InterstitialWrapper createInterstitialWrapper(Context context, AbstractAdClientView adClientView) throws Exception {
        return loadInterstitial(context, adClientView);
    }

    public InterstitialWrapper loadInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        return createInterstitialAd(context, adClientView);
    }

    public InterstitialWrapper createInterstitialAd(Context context, AbstractAdClientView adClientView) throws Exception {
        return createFullscreenAd(context, adClientView);
    }

    public InterstitialWrapper createFullscreenAd(Context context, AbstractAdClientView adClientView) throws Exception {
        return showAd(context, adClientView);
    }

    public InterstitialWrapper showAd(Context context, AbstractAdClientView adClientView) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " serves no interstitials");
    }
}
