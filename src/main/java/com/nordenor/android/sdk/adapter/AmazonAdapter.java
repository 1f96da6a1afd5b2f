/*
 * Builds Amazon banner and interstitial ads for an ad client view, either by direct construction
 * or, when useReflection is set, by loading the Amazon classes at runtime and wiring their
 * listener through a dynamic proxy. Each create method first pushes the app key and the logging
 * and testing switches into AdRegistration. It then builds or reuses the ad object and starts a
 * load whose geolocation targeting depends on the view's location watcher. Banner layouts are kept
 * in the client view's pool and reused only while app key, ad type and test mode all match. Load,
 * failure and show events reach the client view through AdEventListener subclasses.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.AmazonAdListener;
import com.nordenor.android.sdk.synchronization.ViewTouchListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.location.LocationWatcher;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonAdapter extends AdNetworkAdapter {

    /**
     * Pooled banner holder that records the app key, ad type and test flag its layout was built
     * with, so the create methods can tell whether a pooled layout still fits the current request.
     */
    private static class AmazonBannerWrapper extends AdViewWrapper {

        public final String            appKey;
        public final AdType            adType;
        public final boolean           testing;

        /**
         * Returns the wrapped AdLayout, which the superclass holds as a plain View.
         */
        @Override
        public View getView() {
            return getAdLayout();
        }

        public AmazonBannerWrapper(AdLayout adLayout, String appKey, AdType adType, boolean testing) {
            super(adLayout);
            this.appKey = appKey;
            this.adType = adType;
            this.testing = testing;
        }

        public AdLayout getAdLayout() {
            return (AdLayout) super.getView();
        }

        /**
         * Releases the Amazon layout when the wrapper's ad is destroyed.
         */
        @Override
        public void destroyAd() {
            getAdLayout().destroy();
        }

    }

    private final String                     appKey;
    private final boolean                    testMode;

    /**
     * Amazon size for each banner AdType. It is filled only by createBannerAd, so the reflective
     * banner path finds entries only after createBannerAd has run. An AdType not in the map yields
     * a null size.
     */
    private Map<AdType, AdSize>              adSizes          = new ConcurrentHashMap<AdType, AdSize>();

    /**
     * Last values handed to AdRegistration, shared by every AmazonAdapter instance. They start
     * false, so configureAdRegistration calls the SDK only when a new value differs from the
     * stored one.
     */
    private static boolean                   loggingEnabled;
    private static boolean                   testingEnabled;

    public AmazonAdapter(JSONObject response) throws JSONException {
        this.appKey = getParameter(response, AdNetworkKey.APP_KEY);
        // True when the response's AD_NETWORK string is exactly ":testing" or the client view
        // reports global test mode. A missing key reads as "" and counts as false.
        testMode = response.optString("AD_NETWORK", "").equals(":testing") || AbstractAdClientView.isTestMode();
    }

    /**
     * Reuses the pooled banner when it matches, otherwise builds a new layout and puts it in the
     * pool. In both cases it starts a new load before returning the wrapper.
     */
    @Override
    public AdViewWrapper createBannerAd(final Context context, final AdType adType, final AbstractAdClientView adClientView, boolean byTimer)
        throws Exception {
        // Repeated puts overwrite the same keys, so refilling the map on each call leaves it
        // unchanged after the first.
        adSizes.put(AdType.BANNER_320X50, AdSize.SIZE_320x50);
        adSizes.put(AdType.BANNER_300X250, AdSize.SIZE_300x250);
        adSizes.put(AdType.BANNER_468X60, AdSize.SIZE_AUTO);
        adSizes.put(AdType.BANNER_728X90, AdSize.SIZE_728x90);
        adSizes.put(AdType.BANNER_120X600, AdSize.SIZE_AUTO);
        if (useReflection) {
            return createBannerAdReflective(context, adType, adClientView, byTimer);
        }
        configureAdRegistration(context);
        AmazonBannerWrapper viewWrapper = adClientView.getViewWrapperFromPool(AmazonBannerWrapper.class);
        // A pooled layout built for another app key, ad type or test setting is not reused. For
        // example, a pooled BANNER_320X50 wrapper asked for BANNER_728X90 gets a new AdLayout.
        if (viewWrapper == null || !viewWrapper.appKey.equals(this.appKey) || viewWrapper.adType != adType || viewWrapper.testing != testMode) {
            AdSize amazonAdSize = adSizes.get(adType);
            AdLayout adLayout = new AdLayout((Activity) context, amazonAdSize);
            // SIZE_AUTO layouts (the 468x60 and 120x600 types) get the ad type's pixel width and
            // height from the client view, while fixed Amazon sizes wrap their content.
            if (amazonAdSize == AdSize.SIZE_AUTO) {
                adLayout.setLayoutParams(new ViewGroup.LayoutParams(adType.getPxWidth(adClientView), adType.getPxHeight(adClientView)));
            } else {
                adLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            adLayout.setListener(new AmazonAdListener(adClientView, loggingEnabled));
            adLayout.setOnTouchListener(new ViewTouchListener(adClientView));
            viewWrapper = new AmazonBannerWrapper(adLayout, this.appKey, adType, testMode);
            adClientView.putViewWrapperToPool(AmazonBannerWrapper.class, viewWrapper);
        }
        // Every call loads a new ad, on a reused layout too, with targeting rebuilt from the
        // current location state.
        viewWrapper.getAdLayout().loadAd(buildTargetingOptions(adClientView));
        return viewWrapper;
    }

    // Same as createBannerAd, but the Amazon classes are loaded at runtime
    public AdViewWrapper createBannerAdReflective(Context context, AdType type, AbstractAdClientView clientView, boolean byTimer) throws Exception {
        // Relies on the adSizes entries left by createBannerAd. The AdLayout is built through the
        // runtime-loaded class's (Activity, AdSize) constructor, and its listener is a proxy
        // rather than an AmazonAdListener.
        configureAdRegistration(context);
        AmazonBannerWrapper viewWrapper = clientView.getViewWrapperFromPool(AmazonBannerWrapper.class);
        if (viewWrapper == null || !viewWrapper.appKey.equals(this.appKey) || viewWrapper.adType != type || viewWrapper.testing != testMode) {
            AdSize amazonAdSize = adSizes.get(type);
            Class adLayoutClass = ClassLoaderHelper.getInstance().loadClass(context, "com.amazon.device.ads.AdLayout");
            Constructor adLayoutConstructor = adLayoutClass.getConstructor(Activity.class, AdSize.class);
            AdLayout adLayout = (AdLayout) adLayoutConstructor.newInstance((Activity) context, amazonAdSize);
            if (amazonAdSize == AdSize.SIZE_AUTO) {
                adLayout.setLayoutParams(new ViewGroup.LayoutParams(type.getPxWidth(clientView), type.getPxHeight(clientView)));
            } else {
                adLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            adLayout.setListener(createAdListener(context, clientView));
            adLayout.setOnTouchListener(new ViewTouchListener(clientView));
            viewWrapper = new AmazonBannerWrapper(adLayout, this.appKey, type, testMode);
            clientView.putViewWrapperToPool(AmazonBannerWrapper.class, viewWrapper);
        }
        viewWrapper.getAdLayout().loadAd(buildTargetingOptions(clientView));
        return viewWrapper;
    }

    /**
     * Creates a new InterstitialAd on every call, with no pooling, and starts its load. The
     * returned wrapper calls showAd and then reports the show to the listener at once.
     */
    @Override
    public InterstitialWrapper createInterstitialAd(final Context context, final AbstractAdClientView adClientView) throws Exception {
        if (useReflection) {
            return createInterstitialAdReflective(context, adClientView);
        }
        configureAdRegistration(context);
        final InterstitialAd interstitialAd = new InterstitialAd((Activity) context);
        final AmazonAdListener listener = new AmazonAdListener(adClientView, loggingEnabled);
        interstitialAd.setListener(listener);
        interstitialAd.loadAd(buildTargetingOptions(adClientView));
        return new InterstitialWrapper(interstitialAd) {

            @Override
            public void show() {
                interstitialAd.showAd();
                listener.onShowAd(adClientView);
            }

        };
    }

    // Same as createInterstitialAd, but the Amazon classes are loaded at runtime
    public InterstitialWrapper createInterstitialAdReflective(Context context, AbstractAdClientView adClientView) throws Exception {
        configureAdRegistration(context);
        Class interstitialAdClass = ClassLoaderHelper.getInstance().loadClass(context, "com.amazon.device.ads.InterstitialAd");
        Constructor constructor = interstitialAdClass.getConstructor(Activity.class);
        final InterstitialAd interstitialAd = (InterstitialAd) constructor.newInstance((Activity) context);
        // The proxy listener reports load results, while the wrapper's own delegate below reports
        // only the show when show() is called.
        interstitialAd.setListener(createAdListener(context, adClientView));
        interstitialAd.loadAd(buildTargetingOptions(adClientView));
        return new InterstitialWrapper(interstitialAd) {

            AdEventListener delegate = new AdEventListener(AdNetwork.AMAZON) {};

            @Override
            public void show() {
                interstitialAd.showAd();
                delegate.onShowAd(adClientView);
            }

        };
    }

    // Proxy for the runtime-loaded AdListener interface that forwards events to the client view
    private AdListener createAdListener(Context ctx, final AbstractAdClientView adClientView) throws Exception {
        // The proxy implements the runtime-loaded AdListener and dispatches on method name.
        // Whether the ad is an interstitial is read from the type of the first argument.
        Class adListenerClass = ClassLoaderHelper.getInstance().loadClass(ctx, "com.amazon.device.ads.AdListener");
        return (AdListener) Proxy.newProxyInstance(adListenerClass.getClassLoader(), new Class[] { adListenerClass },
            new InvocationHandler() {
                final AdEventListener delegate = new AdEventListener(AdNetwork.AMAZON) {};

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    final boolean hasArgs = args != null && args.length > 0;
                    final boolean isInterstitial = hasArgs ? args[0] instanceof InterstitialAd : false;
                    if (method.getName().equals("onAdLoaded")) {
                        // A loaded interstitial is reported as a successful interstitial load,
                        // while a loaded banner is reported through onShowAd.
                        if (isInterstitial) {
                            delegate.onLoadInterstitialAd(adClientView, true);
                        } else {
                            delegate.onShowAd(adClientView);
                        }
                    } else if (method.getName().equals("onAdFailedToLoad")) {
                        if (isInterstitial) {
                            delegate.onLoadInterstitialAd(adClientView, false);
                        }
                        // The message comes from an AdError second argument. With fewer than two
                        // arguments, or a null second argument, the failure is reported with a
                        // null message.
                        delegate.onFailedToReceiveAd(adClientView, hasArgs && args.length > 1 ? args[1] == null ? null : ((AdError) args[1]).getMessage() : null);
                    } else if (method.getName().equals("onAdExpanded")) {
                    }
                    // onAdExpanded and every other method name fall through to this null return.
                    return null;
                }
            });
    }

    private void configureAdRegistration(final Context context) {
        // The app key is set on every call. Logging follows the app's debuggable flag and testing
        // follows testMode. For example, in a debuggable app the first call flips loggingEnabled
        // from false to true and calls enableLogging(true), and later calls skip that until the
        // flag differs.
        AdRegistration.setAppKey(this.appKey);
        final boolean debuggable = isDebuggable(context);
        if (debuggable != loggingEnabled) {
            loggingEnabled = debuggable;
            AdRegistration.enableLogging(debuggable);
        }
        if (testMode != testingEnabled) {
            testingEnabled = testMode;
            AdRegistration.enableTesting(testMode);
        }
    }

    private static boolean isDebuggable(final Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static AdTargetingOptions buildTargetingOptions(final AbstractAdClientView adClientView) {
        AdTargetingOptions targetingOptions = new AdTargetingOptions();
        targetingOptions.enableGeoLocation(isLocationEnabled(adClientView));
        return targetingOptions;
    }

    private static boolean isLocationEnabled(final AbstractAdClientView adClientView) {
        LocationWatcher locationWatcher = adClientView.getLocationWatcher();
        // Geolocation targeting is on only when a watcher exists and lists at least one provider.
        // A null watcher or an empty provider list turns it off.
        return locationWatcher != null && !locationWatcher.getProviders().isEmpty();
    }

}
