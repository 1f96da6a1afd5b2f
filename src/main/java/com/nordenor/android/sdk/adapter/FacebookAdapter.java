/*
 * Adapts the Facebook Audience Network SDK for banners and interstitials. Both load methods first
 * register the fixed test device ids with AdSettings. They then either build SDK objects directly
 * with the project's listener classes or, when useReflection is set, load the SDK classes through
 * ClassLoaderHelper. On that path they attach a java.lang.reflect.Proxy listener whose handler
 * turns SDK callbacks into AbstractAdEventListener events. Every path starts loading at once and
 * returns a wrapper whose destroy() releases the SDK object before the base cleanup. Banner sizes
 * come from adSizes, which loadBanner fills before either banner path reads it.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;

import com.nordenor.android.sdk.listeners.AbstractAdEventListener;
import com.nordenor.android.sdk.listeners.FacebookBannerListener;
import com.nordenor.android.sdk.listeners.FacebookInterstitialListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdapter extends AdNetworkAdapter {
    private final String placementId;
    /**
     * These ids are passed to AdSettings.addTestDevices at the start of every banner and
     * interstitial load.
     */
    Collection<String> testDeviceIds = new ArrayList<String>();
    /**
     * Maps the SDK-independent AdType to a Facebook AdSize. A type missing from the map is logged
     * as unsupported and produces no banner.
     */
    private Map<AdType, AdSize> adSizes = new ConcurrentHashMap<AdType, AdSize>();

    public FacebookAdapter(JSONObject jsonObject) throws JSONException {
        this.placementId = getString(jsonObject, AdNetworkKey.PLACEMENT_ID);

        testDeviceIds.add("54fe45eee2383ea7e4f4991800630659");
        testDeviceIds.add("122b0fb3ff587f32c52176b0ec8ea39a");
        testDeviceIds.add("a2cb761ec71f9b8582e38be5f9a34ff5");
        testDeviceIds.add("19ea753fc308c3b18e6a71aca8deee38");
    }

    @Override
    public AdViewWrapper loadBanner(Context context, AdType type, final AbstractAdClientView adClientView, boolean visible) throws Exception {
        AdViewWrapper adViewWrapper = null;

        // The map is refilled on every banner request, before the reflection path runs, because
        // createBannerViaReflection reads it without filling it. The 468x60 type is mapped onto
        // the 50-high banner size.
        adSizes.put(AdType.BANNER_320X50, AdSize.BANNER_320_50);
        adSizes.put(AdType.BANNER_300X250, AdSize.RECTANGLE_HEIGHT_250);
        adSizes.put(AdType.BANNER_728X90, AdSize.BANNER_HEIGHT_90);
        adSizes.put(AdType.BANNER_468X60, AdSize.BANNER_HEIGHT_50);

        AdSettings.addTestDevices(testDeviceIds);

        if (useReflection) {
            adViewWrapper = createBannerViaReflection(context, type, adClientView, visible);
        } else {
            final AdSize adSize = adSizes.get(type);

            // An unsupported type is logged and the method returns null rather than throwing, so
            // callers must handle a null wrapper.
            if (adSize == null) {
                AdLog.log("AdClientSDK", "Facebook doesn't support specified format", null, true);
            } else {

                final AdView adView = new AdView(context, placementId, adSize);
                adView.setAdListener(new FacebookBannerListener(adClientView));
                adView.loadAd();

                // destroy() releases the SDK view first and then runs the base wrapper's cleanup.
                adViewWrapper = new AdViewWrapper(adView) {
                    @Override
                    public void destroy() {
                        adView.destroy();
                        super.destroy();
                    }
                };
            }
        }

        return adViewWrapper;
    }

    /**
     * Reflection variant of banner loading; it depends on adSizes already holding the mapping,
     * which loadBanner ensures. Its handler reports onAdLoaded as onDisplayed, whereas the
     * interstitial proxy reports the same callback as onLoaded. Unmatched callbacks are ignored.
     */
    public AdViewWrapper createBannerViaReflection(final Context context, AdType type, final AbstractAdClientView adClientView, boolean visible) throws Exception {
        AdSize adSize = adSizes.get(type);

        if (adSize == null) {
            AdLog.log("AdClientSDK", "Facebook doesn't support specified format", null, true);

            return null;
        }

        InvocationHandler handler = new InvocationHandler() {
            AbstractAdEventListener listener = new AbstractAdEventListener(AdNetwork.FACEBOOK) {
            };

            @Override
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("onError")) {
                    String errorMessage = null;

                    // The SDK's AdError is expected as the second argument; any other value leaves
                    // the message null.
                    if (args != null && args.length > 0 && args[1] instanceof AdError) {
                        AdError er = (AdError) args[1];

                        errorMessage = er.getErrorMessage();
                    }
                    listener.onFailed(adClientView, errorMessage);
                } else if (m.getName().equals("onAdLoaded")) {
                    listener.onDisplayed(adClientView);
                } else if (m.getName().equals("onAdClicked")) {
                    listener.onClicked(adClientView);
                }
                return null;
            }
        };


        // The proxy implements AdListener as loaded by ClassLoaderHelper and uses that class's
        // loader, then is cast to the compile-time AdListener type.
        Class<?> adListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.facebook.ads.AdListener");
        final AdListener adListener = (AdListener) Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[]{adListenerClass}, handler);

        Class<?> adViewClass = ClassLoaderHelper.getInstance().loadClass(context, "com.facebook.ads.AdView");
        // The public (Context, String, AdSize) constructor is looked up by these parameter types.
        // A NoSuchMethodException if it is absent propagates to the caller.
        Constructor<?> constructor = adViewClass.getConstructor(Context.class, String.class, AdSize.class);
        constructor.setAccessible(true);

        final com.facebook.ads.AdView adView = (com.facebook.ads.AdView) constructor.newInstance(context, placementId, adSize);
        adView.setAdListener(adListener);
        adView.loadAd();

        return new AdViewWrapper(adView) {
            @Override
            public void destroy() {
                adView.destroy();
                super.destroy();
            }
        };
    }

    @Override
    public InterstitialWrapper loadInterstitial(final Context context, final AbstractAdClientView adClientView) throws Exception {
        // Test devices are registered before either path creates the InterstitialAd.
        AdSettings.addTestDevices(testDeviceIds);

        InterstitialWrapper interstitialWrapper;

        if (useReflection) {
            interstitialWrapper = createInterstitialProxy(context, adClientView);
        } else {
            final InterstitialAd interstitial = new InterstitialAd(context, placementId);

            final FacebookInterstitialListener clientFacebookInterstitialListener = new FacebookInterstitialListener(adClientView);
            interstitial.setAdListener(clientFacebookInterstitialListener);
            interstitial.loadAd();
            // show() displays the ad and then notifies the client listener itself. destroy()
            // releases the SDK ad before the base cleanup.
            interstitialWrapper = new InterstitialWrapper(interstitial) {
                @Override
                public void show() {
                    interstitial.show();
                    // The client listener's onShown fires right after show(), not from an SDK
                    // load callback.
                    clientFacebookInterstitialListener.onShown();
                }

                @Override
                public void destroy() {
                    interstitial.destroy();
                    super.destroy();
                }
            };
        }

        return interstitialWrapper;
    }


    /**
     * Reflection variant of interstitial loading. It loads the listener interface and
     * InterstitialAd through ClassLoaderHelper, builds a proxy listener, constructs the ad through
     * its (Context, String) constructor and starts loading. onError is reported as "code:message",
     * so code 1001 with message "No fill" gives "1001:No fill". onAdLoaded becomes onLoaded.
     */
    public InterstitialWrapper createInterstitialProxy(final Context context, final AbstractAdClientView adClientView) throws Exception {
        InvocationHandler handler = new InvocationHandler() {
            AbstractAdEventListener listener = new AbstractAdEventListener(AdNetwork.FACEBOOK) {

            };

            @Override
            public Object invoke(Object proxy, Method m, Object[] args)
                    throws Throwable {

                if (m.getName().equals("onError")) {
                    String errorMessage = null;

                    if (args != null && args.length > 0 && args[1] instanceof AdError) {
                        AdError er = (AdError) args[1];

                        errorMessage = er.getErrorCode() + ":" + er.getErrorMessage();
                    }
                    listener.onFailed(adClientView, errorMessage);
                } else if (m.getName().equals("onAdLoaded")) {
                    listener.onLoaded(adClientView, true);
                } else if (m.getName().equals("onAdClicked")) {
                    listener.onClicked(adClientView);
                }


                return null;
            }
        };

        Class<?> interstitialAdListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.facebook.ads.InterstitialAdListener");
        InterstitialAdListener interstitialAdListener = (InterstitialAdListener) Proxy.newProxyInstance(
                interstitialAdListenerClass.getClassLoader(), new Class[]{interstitialAdListenerClass}, handler);

        Class<?> interstitialAdClass = ClassLoaderHelper.getInstance().loadClass(context, "com.facebook.ads.InterstitialAd");

        Constructor<?> c = interstitialAdClass.getConstructor(Context.class, String.class);

        final InterstitialAd interstitialAd = (InterstitialAd) c.newInstance(context, placementId);
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();

        // This wrapper has its own listener, separate from the proxy's, and reports onDisplayed
        // right after calling show().
        return new InterstitialWrapper(interstitialAd) {
            AbstractAdEventListener listener = new AbstractAdEventListener(AdNetwork.FACEBOOK) {
            };

            @Override
            public void show() {
                interstitialAd.show();
                listener.onDisplayed(adClientView);
            }

            @Override
            public void destroy() {
                interstitialAd.destroy();
                super.destroy();
            }
        };
    }

}
