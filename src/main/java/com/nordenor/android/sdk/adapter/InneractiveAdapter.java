/*
 * Builds Inneractive banner and interstitial ads for the SDK's ad client view and wraps each one
 * so callers can destroy or show it without touching Inneractive types. Each public create method
 * checks the inherited useDynamicLoader flag. When the flag is set, the Inneractive class is
 * loaded through ClassLoaderHelper and constructed by reflection, and a java.lang.reflect.Proxy
 * maps callback method names onto AdEventListener events. Otherwise the view is built directly
 * with the SDK's own Inneractive listener classes. Every path initializes InneractiveAdManager
 * before creating a view, calls loadAd and returns at once, so load results reach adClientView
 * only later through the listener.
 */
package com.nordenor.android.sdk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.InneractiveBannerListener;
import com.nordenor.android.sdk.listeners.InneractiveInterstitialListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveGlobalConfig;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.inneractive.api.ads.sdk.InneractiveVideoConfig;
import com.inneractive.api.ads.sdk.InneractiveVideoFullscreenOrientationMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class InneractiveAdapter extends AdNetworkAdapter {

    /**
     * Read once from the server response and used as the app id for every view constructor and for
     * the global config on the reflective path.
     */
    private final String applicationId;


    /**
     * A JSONException from the inherited getParameter propagates, so no adapter is built when the
     * response lacks this key.
     */
    public InneractiveAdapter(JSONObject jsonResponse) throws JSONException {
        applicationId = getParameter(jsonResponse, AdNetworkKey.APPLICATION_ID);

    }

    @Override
    public AdViewWrapper createViewWrapper(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        // Stays null when the format is BANNER_120X600, and the caller gets null back.
        AdViewWrapper adViewWrapper = null;
        // The inherited flag picks reflective construction over direct construction; both branches
        // must return the same kind of wrapper.
        if (useDynamicLoader){
            adViewWrapper = loadReflectiveBanner(context, adType, adClientView, dueToVisibilityChange);
        } else {
        if (adType == AdType.BANNER_120X600) {
            // Only logs; no listener event is sent, so the client view gets no success or failure
            // callback for this format.
            AdLog.error("AdClientSDK", "InnerActive doesn't support specified format", null, true);

        } else {

            // Initialized without a global config, unlike the reflective path, which passes one
            // carrying the application id.
            InneractiveAdManager.initialize(context);

            // Only BANNER_300X250 maps to Rectangle; every other format that reaches this line
            // becomes Banner.
            InneractiveAdView.AdType type = (adType == AdType.BANNER_300X250) ? InneractiveAdView.AdType.Rectangle : InneractiveAdView.AdType.Banner;
            final InneractiveAdView view = new InneractiveAdView(context, applicationId, type);
            // Both paths set the refresh interval to 0 before the first loadAd, so the view is
            // configured before it requests an ad.
            view.setRefreshInterval(0);
            view.setBannerAdListener(new InneractiveBannerListener(adClientView));
            view.loadAd();

            // destroy is the only override, and it releases the Inneractive view together with the
            // wrapper.
            adViewWrapper = new AdViewWrapper(view) {
                @Override
                public void destroy() {
                    view.destroy();
                }
            };
        }
        }
        return adViewWrapper;
    }

    /**
     * The annotation only tells lint the target API level; it adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public AdViewWrapper loadReflectiveBanner(Context context, AdType adType, final AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        // check ad type
        if (adType == AdType.BANNER_120X600) {
            // Rejects the same format as the direct path, but returns null here without logging.
            return null;
        }

        // init manager
        final InneractiveGlobalConfig globalConfig = createGlobalConfig(context, applicationId);
        // Initialization has to happen before the view is constructed; the config carries the
        // application id.
        InneractiveAdManager.initialize(context, globalConfig);
        // create view
        InneractiveAdView.AdType type = (adType == AdType.BANNER_300X250) ? InneractiveAdView.AdType.Rectangle : InneractiveAdView.AdType.Banner;
        // getConstructor looks up the exact (Context, String, AdType) signature; a
        // NoSuchMethodException or a reflective instantiation error propagates to the caller.
        Class<?> inneractiveAdViewClass = ClassLoaderHelper.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveAdView");
        Constructor<?> inneractiveAdViewConstructor = inneractiveAdViewClass.getConstructor(Context.class, String.class, InneractiveAdView.AdType.class);
        final InneractiveAdView view = (InneractiveAdView) inneractiveAdViewConstructor.newInstance(context, applicationId, type);
        view.setRefreshInterval(0);

        // The proxy is defined in the loaded view class's class loader and implements only the
        // banner listener interface, so every callback is dispatched through invoke by method
        // name.
        Object listener = Proxy.newProxyInstance(inneractiveAdViewClass.getClassLoader(), new Class[]{InneractiveAdView.InneractiveBannerAdListener.class}, new InvocationHandler() {
            // One event listener per proxy, tagged INNERACTIVE, forwards network events to
            // adClientView.
            AdEventListener eventListener = new AdEventListener(AdNetwork.INNERACTIVE) {
            };

            // Only the first of a real or a default banner load is reported. For example, a real
            // load followed by a default load yields one onReceivedAd and nothing more. Failure
            // and click callbacks are not gated by this flag.
            boolean loaded = false;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Logs every callback name, including ones that match no branch below.
                AdLog.debug("AdClientSDK", "[INNERACTIVE] " + method.getName(), null);
                if (method.getName().equals("inneractiveBannerLoaded")) {
                    if (!loaded) {
                        eventListener.onReceivedAd(adClientView);
                        loaded = true;
                    }
                } else if (method.getName().equals("inneractiveDefaultBannerLoaded")) {
                    if (!loaded) {
                        // A default banner counts as a failure with this message. It also sets
                        // loaded, so a real banner arriving afterwards is not reported.
                        eventListener.onFailedToReceiveAd(adClientView, "Received default banner ad from inneractive.");
                        loaded = true;
                    }
                } else if (method.getName().equals("inneractiveBannerFailed")) {
                    // Not gated by loaded, so a failure after a successful load is still reported.
                    eventListener.onNoAdReceived(adClientView);
                } else if (method.getName().equals("inneractiveBannerClicked")) {
                    eventListener.onClickedAd(adClientView);
                }

                // Every call, handled or not, returns null to the proxy.
                return null;
            }
        });
        // The cast holds because the proxy was created with exactly this interface.
        view.setBannerAdListener((InneractiveAdView.InneractiveBannerAdListener) listener);
        view.loadAd();

        // The same destroy-only wrapper as the direct path.
        return new AdViewWrapper(view) {
            @Override
            public void destroy() {
                view.destroy();
            }
        };
    }

    @Override
    public InterstitialWrapper createInterstitialWrapper(Context context, AbstractAdClientView adClientView) throws Exception {
        InterstitialWrapper interstitialWrapper = null;

        if (useDynamicLoader){
            interstitialWrapper = loadReflectiveInterstitial(context,adClientView);
        } else {

            // Direct initialization without a global config.
            InneractiveAdManager.initialize(context);

            // The video config is applied globally through setVideoParams before the interstitial
            // is created, with a maximum Wi-Fi bitrate of 4096 in the library's unit. The
            // reflective path sets no video params.
            InneractiveVideoConfig config = new InneractiveVideoConfig();
            config.setMaxWifiBitrate(4096);
            InneractiveAdManager.setVideoParams(config);

            final InneractiveInterstitialView view = new InneractiveInterstitialView(context, applicationId);
            // The fullscreen orientation mode is set only on this direct path.
            view.setVideoFullscreenOrientationMode(InneractiveVideoFullscreenOrientationMode.FULL_USER);
            view.setInterstitialAdListener(new InneractiveInterstitialListener(adClientView));

            // The load starts before the wrapper exists; results go to the listener set above.
            view.loadAd();
            interstitialWrapper = new InterstitialWrapper(view) {
                @Override
                public void destroy() {
                    view.destroy();
                }

                @Override
                public void show() {
                    // If the ad is not ready, show does nothing, so a show request made before
                    // loading finishes is dropped rather than queued.
                    if (view.isReady()) {
                        view.showAd();
                    }
                }
            };
        }

        return interstitialWrapper;
    }

    public InterstitialWrapper loadReflectiveInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        // Same initialize-first order as the banner path, with a fresh global config holding the
        // application id.
        InneractiveAdManager.initialize(context,createGlobalConfig(context, applicationId));

        Class<?> inneractiveInterstitialViewClass = ClassLoaderHelper.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveInterstitialView");
        // getConstructor uses the (Context, String) signature; a missing constructor throws and
        // the exception propagates.
        Constructor<?> inneractiveInterstitialViewClassConstructor = inneractiveInterstitialViewClass.getConstructor(Context.class, String.class);
        final InneractiveInterstitialView view = (InneractiveInterstitialView) inneractiveInterstitialViewClassConstructor.newInstance(context, applicationId);

        // The proxy implements only the interstitial listener interface and maps callback names
        // onto events for adClientView.
        Object listener = Proxy.newProxyInstance(inneractiveInterstitialViewClass.getClassLoader(), new Class[]{InneractiveInterstitialView.InneractiveInterstitialAdListener.class}, new InvocationHandler() {
            AdEventListener eventListener = new AdEventListener(AdNetwork.INNERACTIVE) {
            };

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // onInterstitialAdLoaded and inneractiveInterstitialLoaded both report a load with
                // flag true, so either name is handled the same way.
                if (method.getName().equals("onInterstitialAdLoaded")) {
                    eventListener.onLoadedAd(adClientView, true);
                } else if (method.getName().equals("inneractiveInterstitialLoaded")) {
                    eventListener.onLoadedAd(adClientView, true);
                } else if (method.getName().equals("inneractiveDefaultInterstitialLoaded")) {
                    // A default interstitial is reported as a failure, just as a default banner
                    // is.
                    eventListener.onFailedToReceiveAd(adClientView, "Received default interstitial ad from inneractive.");
                } else if (method.getName().equals("inneractiveInterstitialFailed")) {
                    // The failure message comes from the second argument. For example, arguments
                    // (view, code) give code.toString(); fewer than two arguments or a null code
                    // leave the message null. A non-error-code value in that slot throws
                    // ClassCastException.
                    String message = null;
                    if (args != null && args.length > 1) {
                        InneractiveErrorCode error = (InneractiveErrorCode) args[1];
                        message = (error == null) ? null : error.toString();
                    }
                    eventListener.onFailedToReceiveAd(adClientView, message);
                } else if (method.getName().equals("inneractiveInterstitialShown")) {
                    // Showing the ad, not loading it, triggers onReceivedAd, so received means
                    // displayed for interstitials.
                    eventListener.onReceivedAd(adClientView);
                } else if (method.getName().equals("inneractiveInterstitialClicked")) {
                    eventListener.onClickedAd(adClientView);
                }

                // Every call, handled or not, returns null to the proxy.
                return null;
            }
        });
        view.setInterstitialAdListener((InneractiveInterstitialView.InneractiveInterstitialAdListener) listener);

        // The listener is attached before the load starts, so no early callback is missed.
        view.loadAd();
        return new InterstitialWrapper(view) {
            @Override
            public void destroy() {
                view.destroy();
            }

            @Override
            public void show() {
                // Uses the same readiness gate as the direct wrapper; an early show call is
                // dropped.
                if (view.isReady()) {
                    view.showAd();
                }
            }
        };
    }

    /**
     * Builds the config through its no-argument constructor on the loaded class and returns
     * whatever setAppId returns. Callers pass that value straight to
     * InneractiveAdManager.initialize.
     */
    private InneractiveGlobalConfig createGlobalConfig(Context context, String applicationId) throws Exception {
        Class<?> inneractiveGlobalConfigClass = ClassLoaderHelper.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveGlobalConfig");
        Constructor<?> inneractiveGlobalConfigConstructor = inneractiveGlobalConfigClass.getConstructor();
        final InneractiveGlobalConfig globalConfig = (InneractiveGlobalConfig) inneractiveGlobalConfigConstructor.newInstance();

        return globalConfig.setAppId(applicationId);
    }
}
