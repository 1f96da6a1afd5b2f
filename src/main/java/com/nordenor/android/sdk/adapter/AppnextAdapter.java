/*
 * Builds Appnext interstitial or full screen video ads for an ad client view, with the kind chosen
 * from the ad network response once at construction. Each create call constructs the Appnext ad
 * for the placement id, attaches loaded, clicked and error callbacks and starts the load. It
 * returns a wrapper whose show() displays the ad and reports the show. Without useReflection one
 * AppnextAdListener serves as every callback. With it, the Appnext classes and callback interfaces
 * are loaded at runtime, and the callbacks are dynamic proxies forwarding to a shared
 * AdEventListener that reports load success half a second after Appnext signals it.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;
import android.os.Handler;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.AppnextAdListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class AppnextAdapter extends AdNetworkAdapter {

    /**
     * Kind of full screen ad this adapter creates, fixed per adapter by the constructor.
     */
    public enum AppnextAdType {
        VIDEO, INTERSTITIAL
    };

    private final String           placementId;
    private final AppnextAdType    interstitialType;

    public AppnextAdapter(JSONObject response) throws JSONException {
        this.placementId = getParameter(response, AdNetworkKey.PLACEMENT_ID);
        // The type string defaults to INTERSTITIAL and is upper-cased, so "video" or "Video"
        // selects VIDEO. A missing key or any other value, such as "banner", selects INTERSTITIAL.
        String optionalType = response.optString(AdNetworkKey.APPNEXT_INTERSTITIAL_TYPE.getKey(), AppnextAdType.INTERSTITIAL.name()).toUpperCase();
        this.interstitialType = optionalType.equals(AppnextAdType.VIDEO.name()) ? AppnextAdType.VIDEO : AppnextAdType.INTERSTITIAL;
    }

    /**
     * Appnext banners are not offered; any banner request throws UnsupportedOperationException.
     */
    @Override
    public AdViewWrapper createBannerAd(Context context, AdType type, AbstractAdClientView clientView, boolean byTimer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper createInterstitialAd(Context ctx, AbstractAdClientView adClientView) throws Exception {
        if (useReflection) {
            // Each switch covers both AppnextAdType constants, picking the reflective or direct
            // builder for the configured kind.
            switch (interstitialType) {
            case INTERSTITIAL:
                return createInterstitialAdReflective(ctx, adClientView);
            case VIDEO:
                return createVideoAdReflective(ctx, adClientView);
            }
        } else {
            // One listener serves as loaded, clicked and error callback for whichever ad is built.
            // It is also the object the returned wrapper holds.
            final AppnextAdListener listener = new AppnextAdListener(adClientView);
            switch (interstitialType) {
            case INTERSTITIAL:
                final Interstitial interstitial = new Interstitial(ctx, placementId);
                interstitial.setOnAdLoadedCallback(listener);
                interstitial.setOnAdClickedCallback(listener);
                interstitial.setOnAdErrorCallback(listener);
                // All three callbacks are set before loadAd, so the load's outcome reaches the
                // listener.
                interstitial.loadAd();
                return new InterstitialWrapper(listener) {

                    @Override
                    public void show() {
                        // The show is reported through onShown right after showAd is called,
                        // without waiting for an Appnext callback.
                        interstitial.showAd();
                        listener.onShown();
                    }

                };
            case VIDEO:
                final FullScreenVideo video = new FullScreenVideo(ctx, placementId);
                video.setOnAdLoadedCallback(listener);
                video.setOnAdClickedCallback(listener);
                video.setOnAdErrorCallback(listener);
                // Same order as the interstitial case: callbacks first, then loadAd, and show()
                // reports through onShown after showAd.
                video.loadAd();
                return new InterstitialWrapper(listener) {

                    @Override
                    public void show() {
                        video.showAd();
                        listener.onShown();
                    }

                };
            }
        }

        return null;
    }

    // Interstitial built from Appnext classes loaded at runtime
    public InterstitialWrapper createInterstitialAdReflective(final Context context, final AbstractAdClientView adClientView)
        throws Exception {
        // The delegate is shared by all three proxies and the returned wrapper, so load, click,
        // error and show reports all go out under AdNetwork.APPNEXT.
        final AdEventListener delegate = new AdEventListener(AdNetwork.APPNEXT) {};
        Class onAdClickedCallbackClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.core.callbacks.OnAdClicked");
        Class onAdErrorCallbackClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.core.callbacks.OnAdError");
        Class onAdLoadedCallbackClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.core.callbacks.OnAdLoaded");
        final Class interstitialClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.ads.interstitial.Interstitial");

        // The Interstitial is built through the runtime class's (Context, String) constructor with
        // the placement id.
        Constructor interstitialConstructor = interstitialClass.getConstructor(Context.class, String.class);
        final Interstitial interstitial = (Interstitial) interstitialConstructor.newInstance(context, placementId);

        OnAdClicked onAdClickedCallback = (OnAdClicked) Proxy.newProxyInstance(onAdClickedCallbackClass.getClassLoader(),
            new Class[] { onAdClickedCallbackClass }, new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("adClicked")) {
                        delegate.onClickedAd(adClientView);
                    }
                    return null;
                }

            });

        OnAdLoaded onAdLoadedCallback = (OnAdLoaded) Proxy.newProxyInstance(onAdLoadedCallbackClass.getClassLoader(), new Class[] { onAdLoadedCallbackClass },
            new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // new Handler() binds to the Looper of the thread that delivers adLoaded, and
                    // the success report runs on it 500 ms later. On a thread without a Looper the
                    // Handler constructor throws.
                    if (method.getName().equals("adLoaded")) {
                        // report the load after a short delay
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                delegate.onLoadInterstitialAd(adClientView, true);
                            }
                        }, 500);
                    }
                    return null;
                }

            });

        OnAdError onAdErrorCallback = (OnAdError) Proxy.newProxyInstance(onAdErrorCallbackClass.getClassLoader(), new Class[] { onAdErrorCallbackClass },
            new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("adError")) {
                        // The first callback argument becomes the message through String.valueOf,
                        // so a null first argument is reported as the text "null", while no
                        // arguments give a null message.
                        delegate.onFailedToReceiveAd(adClientView,
                            args != null && args.length > 0 ? String.valueOf(args[0]) : null);
                    }
                    return null;
                }

            });

        interstitial.setOnAdClickedCallback(onAdClickedCallback);
        interstitial.setOnAdLoadedCallback(onAdLoadedCallback);
        interstitial.setOnAdErrorCallback(onAdErrorCallback);

        // loadAd runs only after all three proxies are attached.
        interstitial.loadAd();
        // The wrapper holds the delegate rather than the Interstitial; show() calls showAd and
        // reports the show at once.
        return new InterstitialWrapper(delegate) {

            @Override
            public void show() {
                interstitial.showAd();
                delegate.onShowAd(adClientView);
            }

        };
    }

    // Full screen video built from Appnext classes loaded at runtime
    public InterstitialWrapper createVideoAdReflective(final Context context, final AbstractAdClientView adClientView) throws Exception {
        // Mirrors createInterstitialAdReflective step for step, with FullScreenVideo built through
        // the same (Context, String) constructor shape in place of Interstitial.
        final AdEventListener delegate = new AdEventListener(AdNetwork.APPNEXT) {};
        Class onAdClickedCallbackClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.core.callbacks.OnAdClicked");
        Class onAdErrorCallbackClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.core.callbacks.OnAdError");
        Class onAdLoadedCallbackClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.core.callbacks.OnAdLoaded");
        final Class interstitialClass = ClassLoaderHelper.getInstance().loadClass(context, "com.appnext.ads.fullscreen.FullScreenVideo");

        Constructor interstitialConstructor = interstitialClass.getConstructor(Context.class, String.class);
        final FullScreenVideo fullScreenVideo = (FullScreenVideo) interstitialConstructor.newInstance(context, placementId);

        OnAdClicked onAdClickedCallback = (OnAdClicked) Proxy.newProxyInstance(onAdClickedCallbackClass.getClassLoader(),
            new Class[] { onAdClickedCallbackClass }, new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("adClicked")) {
                        delegate.onClickedAd(adClientView);
                    }
                    return null;
                }

            });

        OnAdLoaded onAdLoadedCallback = (OnAdLoaded) Proxy.newProxyInstance(onAdLoadedCallbackClass.getClassLoader(), new Class[] { onAdLoadedCallbackClass },
            new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // As in the interstitial path, the load is reported 500 ms later on the
                    // Handler of the thread that delivered adLoaded.
                    if (method.getName().equals("adLoaded")) {
                        // report the load after a short delay
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                delegate.onLoadInterstitialAd(adClientView, true);
                            }
                        }, 500);
                    }
                    return null;
                }

            });

        OnAdError onAdErrorCallback = (OnAdError) Proxy.newProxyInstance(onAdErrorCallbackClass.getClassLoader(), new Class[] { onAdErrorCallbackClass },
            new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("adError")) {
                        // Same message rule as the interstitial path: String.valueOf of the first
                        // argument, or null when there are no arguments.
                        delegate.onFailedToReceiveAd(adClientView,
                            args != null && args.length > 0 ? String.valueOf(args[0]) : null);
                    }
                    return null;
                }

            });

        fullScreenVideo.setOnAdClickedCallback(onAdClickedCallback);
        fullScreenVideo.setOnAdLoadedCallback(onAdLoadedCallback);
        fullScreenVideo.setOnAdErrorCallback(onAdErrorCallback);

        // The video load starts only after all three proxies are attached.
        fullScreenVideo.loadAd();
        // show() plays the video and reports the show through the delegate right away.
        return new InterstitialWrapper(delegate) {

            @Override
            public void show() {
                fullScreenVideo.showAd();
                delegate.onShowAd(adClientView);
            }

        };
    }

}
