/*
 * Adapts the AdMarvel SDK to this SDK's banner and interstitial wrappers, using a partner id and a
 * site id read from the JSON configuration. Each create method has a direct version and a
 * ByReflection version, and libraryLessMode chooses between them. The reflective version loads the
 * AdMarvel classes through ClassLoaderHelper and gets callbacks from a dynamic Proxy instead of an
 * anonymous listener class. Both versions initialize AdMarvelUtils with an empty network map,
 * build the AdMarvel object, attach a listener, request an ad at once, and return a wrapper that
 * forwards lifecycle calls. Interstitial callbacks store the loaded ad and the launched activities
 * in adapter fields, which show() and the close callback later read.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.ClientAdMarvelViewListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdSize;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMarvelAdapter extends AdNetworkAdapter {
    /**
     * AdMarvel Partner Id
     */
    private String partnerId;
    /**
     * AdMarvel Site Id
     */
    private String siteId;
    /**
     * Loaded interstitial ad admarvelAd
     */
    private AdMarvelAd adMarvelAd;

    /**
     * Set when the AdMarvel activity is launched; finished and cleared when the interstitial
     * closes. This field belongs to the adapter, not to one interstitial, so a later interstitial
     * from the same adapter replaces it.
     */
    private AdMarvelActivity marvelActivity;

    /**
     * Video counterpart of marvelActivity: set when the video activity is launched, and finished
     * and cleared in the same close callback.
     */
    private AdMarvelVideoActivity videoActivity;

    /**
     * Default consctructor of AdMarvelAdapter class
     *
     * @param configuration JSON configuration for AdMarvel ad network
     * @throws JSONException
     */
    public AdMarvelAdapter(JSONObject configuration) throws JSONException {
        // Both ids are read once and passed unchanged to every banner and interstitial request
        // this adapter makes.
        this.partnerId = getConfigValue(configuration, AdNetworkKey.PARTNER_ID);
        this.siteId = getConfigValue(configuration, AdNetworkKey.SITE_ID);
    }

    @Override
    public AdViewWrapper createBanner(final Context context, final AdType adType, final AbstractAdClientView adClientView, boolean fullscreen) throws Exception {
        // Check library-less mode
        if (libraryLessMode) {
            // With libraryLessMode set, the reflective path builds an equivalent banner and none
            // of the code below runs.
            return createBannerByReflection(context, adType, adClientView, fullscreen);
        }

        Map<AdMarvelUtils.SDKAdNetwork, String> sdkMapping = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // before a view is made. The network mapping passed here is empty.
        AdMarvelUtils.initialize((Activity) context, sdkMapping);

        Map<AdType, AdSize> adSizeMapping = new HashMap<AdType, com.admarvel.android.ads.AdSize>();
        adSizeMapping.put(AdType.BANNER_320X50, AdSize.HEIGHT_50);
        adSizeMapping.put(AdType.BANNER_728X90, AdSize.HEIGHT_90);
        adSizeMapping.put(AdType.BANNER_300X250, AdSize.HEIGHT_250);

        // Only three types have fixed heights. For example, BANNER_320X50 maps to HEIGHT_50, while
        // BANNER_468X60 has no entry and falls back to HEIGHT_AUTO.
        AdSize adMarvelAdSize = adSizeMapping.get(adType);
        if (adMarvelAdSize == null) {
            adMarvelAdSize = AdSize.HEIGHT_AUTO;
        }

        final AdMarvelView adMarvelView = new AdMarvelView(context, adMarvelAdSize);
        adMarvelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adMarvelView.setListener(new ClientAdMarvelViewListener(adClientView));

        Map<String, Object> targetParams = new HashMap<String, Object>();
        // The ad is requested before the wrapper is returned, with an empty targeting map, so
        // loading starts as soon as the banner is created.
        adMarvelView.requestNewAd(targetParams, this.partnerId, this.siteId);

        // Each lifecycle override runs the AdViewWrapper behavior first and then forwards to the
        // AdMarvel view; pause and resume cast the same context to Activity again.
        return new AdViewWrapper(adMarvelView) {
            @Override
            public void pause() {
                super.pause();
                adMarvelView.pause((Activity) context);
            }

            @Override
            public void resume() {
                super.resume();
                adMarvelView.resume((Activity) context);
            }

            @Override
            public void destroy() {
                super.destroy();
                adMarvelView.destroy();
            }
        };
    }

    /**
     * Builds the same banner as createBanner. Here, though, the AdMarvelView comes from a
     * constructor found on the class that ClassLoaderHelper loads, and events arrive through a
     * Proxy of AdMarvelViewListener.
     */
    public AdViewWrapper createBannerByReflection(final Context context, final AdType adType, final AbstractAdClientView adClientView, boolean fullscreen) throws Exception {
        Map<AdMarvelUtils.SDKAdNetwork, String> sdkMapping = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        AdMarvelUtils.initialize((Activity) context, sdkMapping);

        Map<AdType, AdSize> adSizeMapping = new HashMap<AdType, com.admarvel.android.ads.AdSize>();
        adSizeMapping.put(AdType.BANNER_320X50, AdSize.HEIGHT_50);
        adSizeMapping.put(AdType.BANNER_728X90, AdSize.HEIGHT_90);
        adSizeMapping.put(AdType.BANNER_300X250, AdSize.HEIGHT_250);

        AdSize adMarvelAdSize = adSizeMapping.get(adType);
        if (adMarvelAdSize == null) {
            adMarvelAdSize = AdSize.HEIGHT_AUTO;
        }


        Class<?> adMarvelViewClass = ClassLoaderHelper.getInstance().loadClass(context, "com.admarvel.android.ads.AdMarvelView");
        // The constructor is found by its (Context, AdSize) signature; if no such public
        // constructor exists, getConstructor throws NoSuchMethodException out of this method.
        Constructor<?> constructAdMarvelView = adMarvelViewClass.getConstructor(Context.class, AdSize.class);
        constructAdMarvelView.setAccessible(true);

        final AdMarvelView adMarvelView = (AdMarvelView) constructAdMarvelView.newInstance(context, adMarvelAdSize);
        adMarvelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Class<?> adMarvelViewListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.admarvel.android.ads.AdMarvelView$AdMarvelViewListener");
        InvocationHandler handler = new InvocationHandler() {
            // Events are reported under AdNetwork.ADMARVEL through an empty anonymous
            // AdEventListener subclass.
            AdEventListener delegate = new AdEventListener(AdNetwork.ADMARVEL) {
            };

            // Dispatches on the method name alone. onReceiveAd, onFailedToReceiveAd and onClickAd
            // are forwarded; any other method does nothing and returns null.
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("onReceiveAd")) {
                    delegate.onReceivedAd(adClientView);
                } else if (m.getName().equals("onFailedToReceiveAd")) {
                    String errorDescription = null;
                    // An error text is taken only when the third argument is an ErrorReason;
                    // otherwise the failure is still reported, with a null description.
                    if (args != null && (args[2] != null) && (args[2] instanceof AdMarvelUtils.ErrorReason)) {
                        errorDescription = args[2].toString();
                    }
                    delegate.onFailedToReceiveAd(adClientView, errorDescription);
                } else if (m.getName().equals("onClickAd")) {
                    delegate.onClickedAd(adClientView);
                }
                return null;
            }

        };
        // The proxy is defined in the listener interface's own class loader, so the interface is
        // visible to the loader that defines the proxy class.
        Object listenerProxy = Proxy.newProxyInstance(adMarvelViewListenerClass.getClassLoader(), new Class[]{adMarvelViewListenerClass}, handler);

        adMarvelView.setListener((AdMarvelView.AdMarvelViewListener) listenerProxy);

        Map<String, Object> targetParams = new HashMap<String, Object>();
        adMarvelView.requestNewAd(targetParams, this.partnerId, this.siteId);

        // Lifecycle forwarding here is the same as in the direct banner path.
        return new AdViewWrapper(adMarvelView) {
            @Override
            public void pause() {
                super.pause();
                adMarvelView.pause((Activity) context);
            }

            @Override
            public void resume() {
                super.resume();
                adMarvelView.resume((Activity) context);
            }

            @Override
            public void destroy() {
                super.destroy();
                adMarvelView.destroy();
            }
        };
    }

    /**
     * Requests an interstitial at once and returns a wrapper whose show() displays it later. The
     * listener fills adMarvelAd in between, so calling show() before onReceiveInterstitialAd
     * reports a display failure.
     */
    @Override
    public InterstitialWrapper createInterstitial(final Context context, final AbstractAdClientView adClientView) throws Exception {
        // Check library-less mode
        if (libraryLessMode) {
            return createInterstitialByReflection(context, adClientView);
        }

        Map<AdMarvelUtils.SDKAdNetwork, String> sdkMapping = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        AdMarvelUtils.initialize((Activity) context, sdkMapping);
        Map<String, Object> targetParams = new HashMap<String, Object>();

        final AdMarvelInterstitialAds adMarvelInterstitialAds = new AdMarvelInterstitialAds(context);

        // The listener and show() share this delegate, so both report through the same
        // AdNetwork.ADMARVEL listener.
        final AdEventListener delegate = new AdEventListener(AdNetwork.ADMARVEL) {
        };
        adMarvelInterstitialAds.setListener(new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {

            public void onReceiveInterstitialAd(boolean admarvelAd, AdMarvelAd ad,
                                                AdMarvelUtils.SDKAdNetwork adNetwork, final boolean isInterstitialAdAvailable) {
                // The ad is kept for show(), which passes it to displayInterstitial. The ready
                // flag sent to the client is the callback's own availability argument.
                adMarvelAd = ad;
                delegate.onInterstitialReady(adClientView, isInterstitialAdAvailable);
            }

            public void onFailedToReceiveInterstitialAd(boolean garbageFlag,
                                                        AdMarvelUtils.SDKAdNetwork adNetwork, AdMarvelUtils.ErrorReason errorCode) {
                delegate.onFailedToReceiveAd(adClientView, errorCode == null ? null : errorCode.toString());
            }

            public void onCloseInterstitialAd(boolean garbageFlag,
                                              AdMarvelUtils.SDKAdNetwork adNetwork) {
                // Closing finishes whichever AdMarvel activity or video activity was launched,
                // then clears the field so that a second close finishes nothing.
                if (marvelActivity != null) {
                    marvelActivity.finish();
                    marvelActivity = null;
                }
                if (videoActivity != null) {
                    videoActivity.finish();
                    videoActivity = null;
                }
            }

            public void onClickInterstitialAd(boolean garbageFlag,
                                              AdMarvelUtils.SDKAdNetwork adNetwork) {
                delegate.onClickedAd(adClientView);
            }

            public void onInterstitialDisplayed(boolean garbageFlag,
                                                AdMarvelUtils.SDKAdNetwork adNetwork) {
                // For interstitials, onReceivedAd is reported on display, not on load; loading
                // reports onInterstitialReady.
                delegate.onReceivedAd(adClientView);
            }

            @Override
            public void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
                marvelActivity = activity;
            }

            @Override
            public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity) {
                videoActivity = adMarvelVideoActivity;
            }
        });

        adMarvelInterstitialAds.requestNewInterstitialAd(context, targetParams, this.partnerId, this.siteId);
        return new InterstitialWrapper(adMarvelInterstitialAds){
            @Override
            public void show() {
                super.show();
                boolean result = false;
                // Display needs both the SDK's availability flag and a stored ad. For example, if
                // the ad is available but adMarvelAd is still null, display is skipped and the
                // code falls through to the failure report.
                if (adMarvelInterstitialAds.isInterstitialAdAvailable() && adMarvelAd != null) {
                    result = adMarvelInterstitialAds.displayInterstitial((Activity) context, AdMarvelUtils.SDKAdNetwork.ADMARVEL, adMarvelAd);
                }
                // A false result from displayInterstitial is handled the same way as a missing ad:
                // both report a failed receive with "Error displaying interstitial".
                if (!result) {
                    delegate.onFailedToReceiveAd(adClientView, "Error displaying interstitial");
                }
            }
        };
    }

    /**
     * Reflective version of createInterstitial. The AdMarvelInterstitialAds object comes from the
     * loaded class's (Context) constructor, and all listener callbacks are handled by name in one
     * invoke method.
     */
    public InterstitialWrapper createInterstitialByReflection(final Context context, final AbstractAdClientView adClientView) throws Exception {
        Map<AdMarvelUtils.SDKAdNetwork, String> sdkMapping = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        AdMarvelUtils.initialize((Activity) context, sdkMapping);
        Map<String, Object> targetParams = new HashMap<String, Object>();

        Class<?> adMarvelInterstitialAdsClass = ClassLoaderHelper.getInstance().loadClass(context, "com.admarvel.android.ads.AdMarvelInterstitialAds");
        Constructor<?> constructorAdMarvelInterstitialAds = adMarvelInterstitialAdsClass.getConstructor(Context.class);
        constructorAdMarvelInterstitialAds.setAccessible(true);

        final AdMarvelInterstitialAds adMarvelInterstitialAds = (AdMarvelInterstitialAds)constructorAdMarvelInterstitialAds.newInstance(context);

        final AdEventListener delegate = new AdEventListener(AdNetwork.ADMARVEL) {
        };

        Class<?> adMarvelInterstitialAdListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.admarvel.android.ads.AdMarvelInterstitialAds$AdMarvelInterstitialAdListener");
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("onReceiveInterstitialAd")) {
                    // The ad object comes from the second argument. If that is missing, adMarvelAd
                    // becomes null and show() reports a failure.
                    adMarvelAd = (args == null || args[1] == null) ? null : (AdMarvelAd)args[1];
                    // Unlike the direct listener, this reads the ready flag from the interstitial
                    // object rather than from the callback's arguments.
                    delegate.onInterstitialReady(adClientView, adMarvelInterstitialAds.isInterstitialAdAvailable());
                } else if (m.getName().equals("onFailedToReceiveInterstitialAd")) {
                    String errorDescription = null;
                    // As in the banner handler, only an ErrorReason third argument gives a
                    // description; anything else reports null.
                    if (args != null && (args[2] != null) && (args[2] instanceof AdMarvelUtils.ErrorReason)) {
                        errorDescription = args[2].toString();
                    }
                    delegate.onFailedToReceiveAd(adClientView, errorDescription);
                } else if (m.getName().equals("onCloseInterstitialAd")) {
                    if (marvelActivity != null) {
                        marvelActivity.finish();
                        marvelActivity = null;
                    }
                    if (videoActivity != null) {
                        videoActivity.finish();
                        videoActivity = null;
                    }
                } else if (m.getName().equals("onAdmarvelActivityLaunched")) {
                    // The launched activity is the first argument; a call with no arguments clears
                    // the field, so the next close has nothing to finish.
                    marvelActivity = (args != null && args.length > 0) ? (AdMarvelActivity) args[0] : null;
                } else if (m.getName().equals("onAdMarvelVideoActivityLaunched")) {
                    videoActivity = (args != null && args.length > 0) ? (AdMarvelVideoActivity) args[0] : null;
                } else if (m.getName().equals("onClickInterstitialAd")) {
                    delegate.onClickedAd(adClientView);
                } else if (m.getName().equals("onInterstitialDisplayed")) {
                    delegate.onReceivedAd(adClientView);
                }
                return null;
            }

        };
        Object listenerProxy = Proxy.newProxyInstance(adMarvelInterstitialAdListenerClass.getClassLoader(), new Class[]{adMarvelInterstitialAdListenerClass}, handler);

        adMarvelInterstitialAds.setListener((AdMarvelInterstitialAds.AdMarvelInterstitialAdListener)listenerProxy);

        adMarvelInterstitialAds.requestNewInterstitialAd(context, targetParams, this.partnerId, this.siteId);
        // show() behaves as in the direct path, reading the adMarvelAd that the proxy handler
        // stored.
        return new InterstitialWrapper(adMarvelInterstitialAds){
            @Override
            public void show() {
                super.show();
                boolean result = false;
                if (adMarvelInterstitialAds.isInterstitialAdAvailable() && adMarvelAd != null) {
                    result = adMarvelInterstitialAds.displayInterstitial((Activity) context, AdMarvelUtils.SDKAdNetwork.ADMARVEL, adMarvelAd);
                }
                if (!result) {
                    delegate.onFailedToReceiveAd(adClientView, "Error displaying interstitial");
                }
            }
        };
    }
}
