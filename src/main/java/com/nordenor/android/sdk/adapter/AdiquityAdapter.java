/*
 * Builds Adiquity banner views and keeps one wrapper per client view in that view's pool, keyed by
 * the wrapper class. A pooled wrapper is reused only when its site id and ad unit both match the
 * current request. Otherwise a new view is created and given a listener, either a reflection proxy
 * or AdiquityListener, depending on useReflection. The new view is then initialised and pooled.
 * Every call ends with startAds on the chosen wrapper. Interstitials are not supported, and
 * getAdUnit converts the requested AdType into an Adiquity ad unit.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.AdiquityListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.adiquity.android.AdiquityInAppAdView;
import com.adiquity.android.adlistener.AdIquityInAppAdListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for Adiquity networks.
 *
 */
public class AdiquityAdapter extends AdNetworkAdapter {

    /**
     * Site Id.
     */
    private final String siteId;

    /**
     * Constructor. Reads the site id.
     *
     * @param response The response
     * @throws JSONException parsing error
     */
    public AdiquityAdapter(JSONObject response) throws JSONException {
        // The site id is fixed per adapter and is compared against the pooled wrapper's site id to
        // decide whether it can be reused.
        this.siteId = getParameter(response, AdNetworkKey.SITE_ID);
    }

    @Override
    public AdViewWrapper createViewWrapper(final Context context, final AdType adType,
            final AbstractAdClientView adClientView, final boolean calledDueToVisibilityChange) throws Exception {
        // The two paths share the pooling and reuse logic; only the direct one can switch on test
        // mode.
        return useReflection
                ? createAdiquityView(context, adType, adClientView, calledDueToVisibilityChange)
                : createAdiquityViewDirectly(context, adType, adClientView, calledDueToVisibilityChange);
    }

    public AdViewWrapper createAdiquityView(final Context context, final AdType adType,
            final AbstractAdClientView adClientView, final boolean calledDueToVisibilityChange) throws Exception {

        String adUnit = getAdUnit(adType);
        // The pool holds at most one AdiquityViewWrapper per client view, because the wrapper
        // class is the key.
        AdiquityViewWrapper wrapper = adClientView.getViewWrapperFromPool(AdiquityViewWrapper.class);
        AdiquityInAppAdView view;

        // Example: the pool holds site "A" with the 320x48 unit, and the request asks for site "A"
        // with the 300x250 unit. The units differ, so a new view replaces the pooled wrapper under
        // the same key.
        if (wrapper == null
                || !wrapper.siteId.equals(siteId)
                || !wrapper.adUnit.equals(adUnit)) {
            Class<?> adiQuityClass = ClassLoaderHelper.getInstance().loadClass(context, "com.adiquity.android.AdiquityInAppAdView");
            Constructor<?> adiQuityViewConstructor = adiQuityClass.getConstructor(Context.class);
            // The view is built through its single Context constructor on the class loaded by
            // ClassLoaderHelper.
            view = (AdiquityInAppAdView) adiQuityViewConstructor.newInstance(context);

            Class<?> adiquityListenerInterface = ClassLoaderHelper.getInstance().loadClass(context, "com.adiquity.android.adlistener.AdIquityInAppAdListener");
            // Both kinds of empty result (adRequestCompletedNoAd and adRequestFailed) send a
            // failure. A completed request sends a received event, a click sends a click event,
            // and any other callback is ignored.
            AdIquityInAppAdListener listener = (AdIquityInAppAdListener) Proxy.newProxyInstance(
                    adiquityListenerInterface.getClassLoader(),
                    new Class<?>[]{adiquityListenerInterface},
                    new InvocationHandler() {

                        // Each proxy handler owns its own event sink, so each newly built view
                        // reports through a separate AdEventListener.
                        AdEventListener listener = new AdEventListener(AdNetwork.ADIQUITY) {
                        };

                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("adRequestCompleted")) {
                                listener.onReceivedAd(adClientView);
                            } else if (method.getName().equals("adRequestCompletedNoAd")) {
                                listener.onFailedToReceiveAd(adClientView);
                            } else if (method.getName().equals("adRequestFailed")) {
                                listener.onFailedToReceiveAd(adClientView);
                            } else if (method.getName().equals("onAdClick")) {
                                listener.onClickedAd(adClientView);
                            }

                            return null;
                        }
                    });
            // The listener is set before init, so callbacks raised while the view initialises are
            // already routed.
            view.setAdListener(listener);
            // The context must be an Activity for this cast to succeed.
            view.init(siteId, (Activity) context, adUnit);
            view.setRefreshTime(-1);

            wrapper = new AdiquityViewWrapper(view, siteId, adUnit);
            adClientView.putViewWrapperToPool(AdiquityViewWrapper.class, wrapper);

        }

        // startAds runs on every call, for reused and new wrappers alike.
        wrapper.getAdView().startAds();
        return wrapper;
    }

    private AdViewWrapper createAdiquityViewDirectly(Context context, final AdType adType, final AbstractAdClientView adClientView, final boolean calledDueToVisibilityChange) throws Exception {
        String adUnit = getAdUnit(adType);
        AdiquityViewWrapper wrapper = adClientView.getViewWrapperFromPool(AdiquityViewWrapper.class);

        AdiquityInAppAdView view;

        if (wrapper == null
                || !wrapper.siteId.equals(siteId)
                || !wrapper.adUnit.equals(adUnit)) {
            view = new AdiquityInAppAdView(context);
            // Test mode is applied only on this path and only to newly created views; a reused
            // wrapper keeps its original setting.
            if (AbstractAdClientView.isTestMode()) {
                view.setTestMode();
            }

            AdiquityListener listener = new AdiquityListener(adClientView);
            view.setAdListener(listener);
            view.init(siteId, (Activity) context, adUnit);
            view.setRefreshTime(-1);

            wrapper = new AdiquityViewWrapper(view, siteId, adUnit);
            adClientView.putViewWrapperToPool(AdiquityViewWrapper.class, wrapper);

        }

        wrapper.getAdView().startAds();

        return wrapper;
    }

    /**
     * The map is rebuilt on each call and read once, so nothing is shared between calls.
     */
    private static String getAdUnit(AdType adType) {
        Map<AdType, String> map = new ConcurrentHashMap<>();

        map.put(AdType.BANNER_320X50, AdiquityInAppAdView.ADIQUITY_AD_UNIT_320_48);
        map.put(AdType.BANNER_300X250, AdiquityInAppAdView.ADIQUITY_AD_UNIT_300_250);
        map.put(AdType.BANNER_468X60, AdiquityInAppAdView.ADIQUITY_AD_UNIT_468_60);
        map.put(AdType.BANNER_728X90, AdiquityInAppAdView.ADIQUITY_AD_UNIT_728_90);
        map.put(AdType.BANNER_120X600, AdiquityInAppAdView.ADIQUITY_AD_UNIT_120_600);

        String result = map.get(adType);

        // Any AdType outside the five mapped banner sizes falls back to the 320x48 unit, the same
        // unit BANNER_320X50 maps to.
        if (result == null)
            result = AdiquityInAppAdView.ADIQUITY_AD_UNIT_320_48;

        return result;
    }

    @Override
    public InterstitialWrapper createInterstitialWrapper(Context context, AbstractAdClientView adClientView) throws Exception {
        // Callers must not request interstitials from this adapter.
        throw new UnsupportedOperationException();
    }


    /**
     * Custom View wrapper.
     */
    private static class AdiquityViewWrapper extends AdViewWrapper {

        /**
         * siteId and adUnit record what the view was initialised with and are the only fields
         * checked when deciding reuse.
         */
        public final String siteId;
        public final String adUnit;

        public AdiquityViewWrapper(AdiquityInAppAdView view, String siteId, String adUnit) {
            super(view);

            this.siteId = siteId;
            this.adUnit = adUnit;
        }

        /**
         * Returns AdView.
         *
         * @return ad view
         */
        public AdiquityInAppAdView getAdView() {
            // super.getView() is required here because the overriding getView() below delegates to
            // this method, and calling it would recurse.
            return (AdiquityInAppAdView) super.getView();
        }

        @Override
        public void pauseAd() {
            // Pause and resume go straight to the Adiquity view's lifecycle methods.
            getAdView().onPause();
        }

        @Override
        public void resumeAd() {
            getAdView().onResume();
        }

        @Override
        public View getView() {
            return getAdView();
        }
    }

}
