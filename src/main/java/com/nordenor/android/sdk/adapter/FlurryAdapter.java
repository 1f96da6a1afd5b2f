/*
 * Adapts the Flurry SDK for banners and interstitials. Each load first initializes FlurryAgent
 * with the stored API key. It then either builds Flurry objects directly with FlurryListener or,
 * when useReflection is set, creates them through constructors of classes loaded by
 * ClassLoaderHelper. On that path it attaches java.lang.reflect.Proxy listeners that map Flurry
 * callbacks to AbstractAdEventListener events. Banners go into a FrameLayout sized from the AdType
 * and added to the client view before loading. createTargeting gives every banner and interstitial
 * the test-ads flag from AbstractAdClientView.isTestMode().
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.listeners.AbstractAdEventListener;
import com.nordenor.android.sdk.listeners.FlurryListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAdapter extends AdNetworkAdapter {
    private String apiKey;
    private String adSpaceName;

    /**
     * Both keys are required; a JSONException from either one ends construction.
     */
    public FlurryAdapter(JSONObject jsonObject) throws JSONException {
        apiKey = getString(jsonObject, AdNetworkKey.API_KEY);
        adSpaceName = getString(jsonObject, AdNetworkKey.AD_SPACE_NAME);
    }

    @Override
    public AdViewWrapper loadBanner(Context context, AdType type, final AbstractAdClientView adClientView, boolean visible) throws Exception {
        // FlurryAgent.init runs on every load call with the same key.
        FlurryAgent.init(context, apiKey);

        FrameLayout adView = new FrameLayout(context);

        // The container takes the AdType's pixel size, measured against the client view. It is
        // attached and made visible before either banner path creates the Flurry banner.
        adView.setLayoutParams(new ViewGroup.LayoutParams(type.getPxWidth(adClientView), type.getPxHeight(adClientView)));

        adClientView.addView(adView);
        adView.setVisibility(View.VISIBLE);
        adClientView.setVisibility(View.VISIBLE);

        AdViewWrapper viewWrapper = null;

        if (useReflection) {
            viewWrapper = loadBannerIntoLayout(context, type, adClientView, visible, adView);
        } else {
            // The direct path only fetches, while the reflection path calls fetchAndDisplayAd
            // instead.
            final FlurryAdBanner banner = new FlurryAdBanner(context, adView, adSpaceName);
            banner.setListener(new FlurryListener(adClientView));
            banner.setTargeting(createTargeting(context));
            banner.fetchAd();

            // destroy() only releases the Flurry banner held by this wrapper.
            viewWrapper = new AdViewWrapper(adView) {
                @Override
                public void destroy() {
                    banner.destroy();
                }
            };
        }

        return viewWrapper;
    }

    /**
     * Reflection variant that creates the banner in the prepared FrameLayout. The constructor is
     * found by the parameter types Context, FrameLayout's superclass ViewGroup, and adSpaceName's
     * runtime class String. Targeting and a proxy listener are set before fetchAndDisplayAd is
     * called.
     */
    public AdViewWrapper loadBannerIntoLayout(Context context, AdType type, final AbstractAdClientView adClientView, boolean visible, FrameLayout adView) throws Exception {
        Class<?> bannerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.flurry.android.ads.FlurryAdBanner");
        Constructor<?> c = bannerClass.getConstructor(Context.class, adView.getClass().getSuperclass(), adSpaceName.getClass());
        c.setAccessible(true);
        final FlurryAdBanner banner = (FlurryAdBanner) c.newInstance(context, adView, adSpaceName);

        banner.setTargeting(createTargeting(context));
        banner.setListener(createBannerListener(context, adClientView));
        banner.fetchAndDisplayAd();

        return new AdViewWrapper(adView) {
            @Override
            public void destroy() {
                banner.destroy();
            }
        };
    }

    /**
     * Builds the banner listener as a proxy that reports onFetched as onDisplayed and passes
     * onError and onClicked straight through. Other callbacks are ignored, and every call returns
     * null.
     */
    private FlurryAdBannerListener createBannerListener(Context context, final AbstractAdClientView adClientView) throws Exception {
        InvocationHandler handler = new InvocationHandler() {
            AbstractAdEventListener listener = new AbstractAdEventListener(AdNetwork.FLURRY) {
            };

            @Override
            public Object invoke(Object proxy, Method m, Object[] args)
                    throws Throwable {

                if (m.getName().equals("onFetched")) {
                    listener.onDisplayed(adClientView);
                } else if (m.getName().equals("onError")) {
                    listener.onError(adClientView);
                } else if (m.getName().equals("onClicked")) {
                    listener.onClicked(adClientView);
                }

                return null;
            }
        };

        Class<?> bannerListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.flurry.android.ads.FlurryAdBannerListener");

        return (FlurryAdBannerListener) Proxy.newProxyInstance(
                bannerListenerClass.getClassLoader(), new Class[]{FlurryAdBannerListener.class}, handler);
    }

    /**
     * The fetch starts here; show() on the returned wrapper later calls displayAd on the same
     * instance.
     */
    @Override
    public InterstitialWrapper loadInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        InterstitialWrapper interstitialWrapper;
        FlurryAgent.init(context, apiKey);

        if (useReflection) {
            interstitialWrapper = createInterstitialViaReflection(context, adClientView);
        } else {
            final FlurryAdInterstitial interstitial = new FlurryAdInterstitial(context, adSpaceName);
            FlurryListener listener = new FlurryListener(adClientView);
            interstitial.setListener(listener);
            interstitial.setTargeting(createTargeting(context));

            interstitial.fetchAd();

            // The wrapper holds the listener, not the ad; show() and destroy() act on the captured
            // interstitial.
            interstitialWrapper = new InterstitialWrapper(listener) {
                @Override
                public void show() {
                    interstitial.displayAd();
                }

                @Override
                public void destroy() {
                    interstitial.destroy();
                }
            };
        }

        return interstitialWrapper;
    }


    /**
     * Interstitial counterpart of createBannerListener. Here onFetched becomes onLoaded rather
     * than onDisplayed, and onDisplay is reported as onDisplayed.
     */
    private FlurryAdInterstitialListener createInterstitialListener(Context context, final AbstractAdClientView adClientView) throws Exception {
        InvocationHandler handler = new InvocationHandler() {
            AbstractAdEventListener listener = new AbstractAdEventListener(AdNetwork.FLURRY) {
            };

            @Override
            public Object invoke(Object proxy, Method m, Object[] args)
                    throws Throwable {

                if (m.getName().equals("onFetched")) {
                    listener.onLoaded(adClientView, true);
                } else if (m.getName().equals("onError")) {
                    listener.onError(adClientView);
                } else if (m.getName().equals("onClicked")) {
                    listener.onClicked(adClientView);
                } else if (m.getName().equals("onDisplay")) {
                    listener.onDisplayed(adClientView);
                }

                return null;
            }
        };

        Class<?> interstitialListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.flurry.android.ads.FlurryAdInterstitialListener");

        return (FlurryAdInterstitialListener) Proxy.newProxyInstance(
                interstitialListenerClass.getClassLoader(), new Class[]{FlurryAdInterstitialListener.class}, handler);
    }

    /**
     * Reflection variant that builds FlurryAdInterstitial through the (Context, String)
     * constructor of the loaded class. It sets targeting and a proxy listener and starts the
     * fetch, and the wrapper displays and destroys that same instance.
     */
    public InterstitialWrapper createInterstitialViaReflection(Context context, final AbstractAdClientView adClientView) throws Exception {
        Class<?> interstitialClass = ClassLoaderHelper.getInstance().loadClass(context, "com.flurry.android.ads.FlurryAdInterstitial");
        Constructor<?> c = interstitialClass.getConstructor(Context.class, adSpaceName.getClass());
        c.setAccessible(true);
        final FlurryAdInterstitial interstitial = (FlurryAdInterstitial) c.newInstance(context, adSpaceName);

        interstitial.setTargeting(createTargeting(context));
        FlurryAdInterstitialListener listener = createInterstitialListener(context, adClientView);
        interstitial.setListener(listener);

        interstitial.fetchAd();

        return new InterstitialWrapper(listener) {
            @Override
            public void show() {
                interstitial.displayAd();
            }

            @Override
            public void destroy() {
                interstitial.destroy();
            }
        };
    }

    /**
     * On the reflection path, targeting is created through the no-argument constructor of the
     * class loaded by ClassLoaderHelper; otherwise it is built directly. Both paths end with the
     * test-ads flag set from AbstractAdClientView.isTestMode().
     */
    private FlurryAdTargeting createTargeting(Context context) throws Exception {
        FlurryAdTargeting adTargeting;

        if (useReflection) {
            Class<?> clazz = ClassLoaderHelper.getInstance().loadClass(context, "com.flurry.android.ads.FlurryAdTargeting");
            Constructor<?> c = clazz.getConstructor();
            c.setAccessible(true);

            adTargeting = (FlurryAdTargeting) c.newInstance();
            adTargeting.setEnableTestAds(AbstractAdClientView.isTestMode());
        } else {
            adTargeting = new FlurryAdTargeting();
        }

        adTargeting.setEnableTestAds(AbstractAdClientView.isTestMode());

        return adTargeting;
    }

}
