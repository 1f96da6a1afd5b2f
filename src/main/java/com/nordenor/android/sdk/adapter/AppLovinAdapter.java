/*
 * Builds AppLovin interstitial dialogs for an ad client view; banners are not offered, and
 * createBannerAd always throws. Each create call fetches the AppLovin SDK instance for the
 * configured key and creates an interstitial dialog for the activity. It attaches load, display,
 * click and video playback listeners and reports a load at once if the dialog is already ready.
 * With useReflection the listener interfaces are loaded at runtime and implemented by dynamic
 * proxies sharing one AdEventListener. Otherwise a single AppLovinAdListener fills all four roles.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.AppLovinAdListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinAdapter extends AdNetworkAdapter {

    /**
     * Static, so every adapter instance shares the SDK instance fetched last; each interstitial
     * call replaces it.
     */
    private static AppLovinSdk sdk;
    private String             sdkKey;

    public AppLovinAdapter(JSONObject response) throws JSONException {
        sdkKey = getParameter(response, AdNetworkKey.SDK_KEY);
    }

    @Override
    public AdViewWrapper createBannerAd(Context context, AdType type, AbstractAdClientView clientView, boolean byTimer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper createInterstitialAd(Context context, AbstractAdClientView clientView) throws Exception {
        if (useReflection) {
            return createInterstitialAdReflective(context, clientView);
        }
        sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        // This one listener object is registered below for load, display, click and video playback
        // events.
        final AppLovinAdListener listener = new AppLovinAdListener(clientView);
        final AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdk, (Activity) context);
        adDialog.setAdLoadListener(listener);
        adDialog.setAdDisplayListener(listener);
        adDialog.setAdClickListener(listener);
        adDialog.setAdVideoPlaybackListener(listener);

        // A ready dialog is reported loaded at once. A dialog that is still loading is reported
        // by the load listener when its load ends.
        if (adDialog.isAdReadyToDisplay()) {
            listener.onLoadInterstitialAd(clientView, true);
        } else {
            if (adDialog.isAdReadyToDisplay()) {
                listener.onLoadInterstitialAd(clientView, true);
            }
        }

        // show() only displays the dialog; the display itself is reported by the display listener,
        // not here.
        return new InterstitialWrapper(adDialog) {

            @Override
            public void show() {
                adDialog.show();
            }

        };
    }

    // Same as createInterstitialAd, but the AppLovin listener interfaces are loaded at runtime
    public InterstitialWrapper createInterstitialAdReflective(Context context, final AbstractAdClientView clientView) throws Exception {
        sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        Class adClickListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdClickListener");
        Class adDisplayListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdDisplayListener");
        Class adVideoPlaybackListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdVideoPlaybackListener");
        Class adLoadListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdLoadListener");

        // One delegate receives the events from all four proxies and from the readiness check, so
        // every report goes out under AdNetwork.APPLOVIN for the same client view.
        final AdEventListener delegate = new AdEventListener(AdNetwork.APPLOVIN) {};
        AppLovinAdLoadListener adLoadListener = (AppLovinAdLoadListener) Proxy.newProxyInstance(adLoadListenerClass.getClassLoader(),
            new Class[] { adLoadListenerClass }, new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // A load that ends after the readiness check below reports here.
                    if (method.getName().equals("adReceived")) {
                        delegate.onLoadInterstitialAd(clientView, true);
                    } else if (method.getName().equals("failedToReceiveAd")) {
                        // A failed load is reported as no ad available rather than as a failure
                        // with a message.
                        delegate.onAdNotAvailable(clientView);
                    }
                    return null;
                }
            });

        AppLovinAdDisplayListener adDisplayListener = (AppLovinAdDisplayListener) Proxy.newProxyInstance(adDisplayListenerClass.getClassLoader(),
            new Class[] { adDisplayListenerClass }, new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only adDisplayed is forwarded; any other display callback returns null
                    // without a report.
                    if (method.getName().equals("adDisplayed")) {
                        delegate.onShowAd(clientView);
                    }
                    return null;
                }
            });

        AppLovinAdClickListener adClickListener = (AppLovinAdClickListener) Proxy.newProxyInstance(adClickListenerClass.getClassLoader(),
            new Class[] { adClickListenerClass }, new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only adClicked is forwarded as a click report.
                    if (method.getName().equals("adClicked")) {
                        delegate.onClickedAd(clientView);
                    }
                    return null;
                }
            });

        AppLovinAdVideoPlaybackListener adVideoPlaybackListener = (AppLovinAdVideoPlaybackListener) Proxy.newProxyInstance(
            adVideoPlaybackListenerClass.getClassLoader(), new Class[] { adVideoPlaybackListenerClass }, new InvocationHandler() {

                // Every video playback callback is ignored and returns null.
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return null;
                }
            });

        final AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdk, (Activity) context);
        // All four proxies are attached before the readiness check below.
        adDialog.setAdLoadListener(adLoadListener);
        adDialog.setAdDisplayListener(adDisplayListener);
        adDialog.setAdClickListener(adClickListener);
        adDialog.setAdVideoPlaybackListener(adVideoPlaybackListener);

        if (adDialog.isAdReadyToDisplay()) {
            delegate.onLoadInterstitialAd(clientView, true);
        } else {
            if (adDialog.isAdReadyToDisplay()) {
                delegate.onLoadInterstitialAd(clientView, true);
            }
        }

        // As in the direct path, show() only displays the dialog, and the adDisplayed proxy
        // reports the show.
        return new InterstitialWrapper(adDialog) {

            @Override
            public void show() {
                adDialog.show();
            }

        };
    }

}
