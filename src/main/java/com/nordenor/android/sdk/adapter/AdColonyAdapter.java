/*
 * Supplies AdColony video interstitials; banner views are not supported. The constructor reads the
 * app id and zone id from the network response, and createInterstitialWrapper picks a
 * reflection-based or a direct setup using the useReflection flag. Both setups configure AdColony,
 * register an availability listener, check the zone status once, and return a wrapper whose show()
 * attaches a listener to the video ad and plays it. In the reflection path, two dynamic proxies
 * and onAdReady/onAdFailed share the reported flag so that only one load-or-failure result is
 * sent.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.AdColonyListener;
import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for AdColony networks.
 *
 */
public class AdColonyAdapter extends AdNetworkAdapter {

    /**
     * One event sink tagged with AdNetwork.ADCOLONY, shared by both proxies and by
     * onAdReady/onAdFailed in the reflection path.
     */
    final AdEventListener listener = new AdEventListener(AdNetwork.ADCOLONY) {
    };

    /**
     * Application Id.
     */
    private final String appId;

    /**
     * Zone Id.
     */
    private final String zoneId;
    /**
     * Set once a load or failure result has been sent. Nothing in this class resets it to false,
     * so each adapter instance sends that result at most once through the guarded paths.
     */
    private boolean reported;


    /**
     * Constructor. Reads the application id and zone id.
     *
     * @param response The response
     * @throws JSONException parsing error
     */
    public AdColonyAdapter(JSONObject response) throws JSONException {
        // Both ids are read once here and reused for AdColony.configure and for the zone status
        // check.
        this.appId = getParameter(response, AdNetworkKey.APPLICATION_ID);
        this.zoneId = getParameter(response, AdNetworkKey.ZONE_ID);
    }

    @Override
    public AdViewWrapper createViewWrapper(final Context context, final AdType adType,
                                           final AbstractAdClientView adClientView, final boolean calledDueToVisibilityChange) {
        // This adapter only supplies interstitials through createInterstitialWrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper createInterstitialWrapper(Context context, AbstractAdClientView adClientView) throws Exception {
        // Both branches return a ready wrapper; neither one starts playback, which happens only
        // when show() is called.
        return useReflection
                ? createInterstitialByReflection(context, adClientView)
                : createInterstitialDirectly(context, adClientView);
    }

    private InterstitialWrapper createInterstitialByReflection(Context context, AbstractAdClientView adClientView) throws Exception {
        final String client_options = "version:2.2,store:google";
        AdLog.debug("AdClientSDK", "AdColony  client_options: " + client_options, null);
        // The context must be an Activity, or this cast throws ClassCastException before any
        // listener is registered.
        AdColony.configure((Activity) context , client_options, appId, new String[]{zoneId});
        // The class loader of this loaded class is the one both proxies below are defined in, so
        // the listener interfaces must be visible from it.
        Class adViewClass = ClassLoaderHelper.getInstance().loadClass(context, "com.jirbo.adcolony.AdColonyVideoAd");

        Constructor constructor = adViewClass.getConstructor();
        final AdColonyVideoAd colonyVideoAd = (AdColonyVideoAd) constructor.newInstance();

        Class availabilityListenerClass = AdColonyAdAvailabilityListener.class;
        // Reacts only to onAdColonyAdAvailabilityChange; every other callback is logged and
        // ignored.
        AdColonyAdAvailabilityListener availabilityListener = (AdColonyAdAvailabilityListener) Proxy.newProxyInstance(
                adViewClass.getClassLoader(),
                new Class[]{availabilityListenerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        AdLog.debug("AdClientSDK", "onAdColony : " + method.getName(), null);

                        if (method.getName().equals("onAdColonyAdAvailabilityChange")) {
                            Boolean available = false;
                            if (args != null && args.length > 0)
                                available = (Boolean) args[0];
                            // With args {true} and reported false, reported becomes true and
                            // onLoadedAd fires once; a later {true} or any {false} sends nothing.
                            if (available && !reported) {
                                reported = true;
                                listener.onLoadedAd(adClientView, true);
                            }
                        }
                        return null;
                    }
                });
        // The listener is registered before the status check. If the proxy reports first, the
        // reported guard in onAdReady/onAdFailed stops a second result.
        AdColony.addAdAvailabilityListener(availabilityListener);

        // Any status other than "active" is reported as a failure. Either branch sets reported,
        // so the availability proxy above stays silent afterwards.
        if (AdColony.statusForZone(zoneId).equals("active")) {
            onAdReady(adClientView);
        } else {
            onAdFailed(adClientView);
        }

        Class adListenerClass = AdColonyAdListener.class;
        // Maps playback callbacks. A no-fill attempt sets reported and sends a failure without
        // checking the flag, so it can follow an earlier load event. onAdColonyAdStarted sends
        // onReceivedAd whenever playback starts.
        AdColonyAdListener colonyAdListener = (AdColonyAdListener) Proxy.newProxyInstance(
                adViewClass.getClassLoader(),
                new Class[]{adListenerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        AdLog.debug("AdClientSDK", "onAdColony : " + method.getName(), null);
                        if (method.getName().equals("onAdColonyAdAttemptFinished")) {
                            AdColonyAd ad = null;
                            if (args != null && args.length > 0)
                                ad = (AdColonyAd) args[0];
                            if (ad != null && ad.noFill()) {
                                reported = true;
                                listener.onFailedToReceiveAd(adClientView);
                            }
                        } else if (method.getName().equals("onAdColonyAdStarted")) {
                            listener.onReceivedAd(adClientView);

                        }
                        return null;
                    }
                });


        return new InterstitialWrapper(colonyAdListener) {
            @Override
            public void show() {
                // The playback listener is attached only when the ad is shown, not when the
                // wrapper is built.
                colonyVideoAd.withListener(colonyAdListener).show();
            }
        };
    }

    /**
     * Delegates availability handling to AdColonyListener; the reported flag and
     * onAdReady/onAdFailed are not used on this path.
     */
    private InterstitialWrapper createInterstitialDirectly(Context context, AbstractAdClientView adClientView) {
        final String client_options = "version:2.2,store:google";
        AdLog.debug("AdClientSDK", "AdColony  client_options: " + client_options, null);
        AdColony.configure((Activity) context , client_options, appId, new String[]{zoneId});

        final AdColonyVideoAd colonyVideoAd = new AdColonyVideoAd();
        AdColonyListener adColonyListener = new AdColonyListener(adClientView);
        AdColony.addAdAvailabilityListener(adColonyListener);

        // statusForZone is queried here for the log and again in the check below.
        AdLog.debug("AdClientSDK", "AdColony  AdColony.statusForZone(" + zoneId + ") = " + AdColony.statusForZone(zoneId), null);
        if (AdColony.statusForZone(zoneId).equals("active"))
            adColonyListener.onAdAvailable();
        else
            adColonyListener.onAdUnavailable();

        return new InterstitialWrapper(adColonyListener) {
            @Override
            public void show() {
                colonyVideoAd.withListener(adColonyListener).show();
            }
        };
    }


    /**
     * Notify that ad is ready.
     */
    public void onAdReady(AbstractAdClientView adClientView) {
        // The guard makes the first of onAdReady/onAdFailed win; a later call to either is
        // ignored.
        if (!reported) {
            reported = true;
            listener.onLoadedAd(adClientView, true);
        }
    }

    /**
     * Notify that ad received failure.
     */
    public void onAdFailed(AbstractAdClientView adClientView) {
        if (!reported) {
            reported = true;
            listener.onFailedToReceiveAd(adClientView);
        }
    }

}
