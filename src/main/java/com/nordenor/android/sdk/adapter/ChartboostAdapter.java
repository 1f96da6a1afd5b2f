/*
 * Adapts the Chartboost SDK to the AdNetworkAdapter contract, for interstitials only; banner
 * requests throw. loadInterstitial starts the SDK with the stored app id and signature and
 * installs a delegate that relays SDK callbacks to the client view. It then caches an interstitial
 * at the "Leaderboard" location. The returned wrapper shows that same location and forwards pause,
 * resume and destroy to the SDK's activity lifecycle calls. The delegate is a ChartboostListener
 * or, when useReflection is set, a proxy from createDelegateProxy that maps delegate method names
 * to AbstractAdEventListener events.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.listeners.AbstractAdEventListener;
import com.nordenor.android.sdk.listeners.ChartboostListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostAdapter extends AdNetworkAdapter {

    private final String appId;
    private final String appSignature;

    /**
     * Both keys are read through the base class's getString, and the fields are final. A
     * JSONException from either key ends construction, so no adapter is built with only one
     * credential.
     */
    public ChartboostAdapter(JSONObject jsonObject) throws JSONException {
        this.appId = getString(jsonObject, AdNetworkKey.APPLICATION_ID);
        this.appSignature = getString(jsonObject, AdNetworkKey.APP_SIGNATURE);
    }

    @Override
    public AdViewWrapper loadBanner(Context context, AdType type, final AbstractAdClientView adView, boolean visible) {
        // Banners are not wired for Chartboost, so every banner request fails at once with an
        // unchecked exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper loadInterstitial(final Context context, final AbstractAdClientView adClientView) throws Exception {
        // The context is cast to Activity here and in every wrapper method, so callers must pass
        // an Activity. Any other Context fails with a ClassCastException before setup begins.
        Chartboost.startWithAppId((Activity) context, appId, appSignature);

        final ChartboostDelegate delegate;

        if (useReflection) {
            delegate = createDelegateProxy(context, adClientView);
        } else {
            delegate = new ChartboostListener(adClientView);
        }

        // Settings are applied before onCreate and onStart. Auto-caching is off, so the only
        // interstitial fetched is the explicit cacheInterstitial call below, and show() displays
        // that same location.
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(delegate);
        Chartboost.setAutoCacheAds(false);
        Chartboost.onCreate((Activity) context);
        Chartboost.onStart((Activity) context);
        Chartboost.cacheInterstitial("Leaderboard");
        return new InterstitialWrapper(delegate) {
            @Override
            public void show() {
                Chartboost.showInterstitial("Leaderboard");
            }

            @Override
            public void pause() {
                Chartboost.onPause((Activity)context);
            }

            @Override
            public void resume() {
                Chartboost.onResume((Activity)context);
            }

            @Override
            public void destroy() {
                Chartboost.onDestroy((Activity)context);
            }
        };
    }

    /**
     * Builds a ChartboostDelegate with no compile-time subclass by loading the delegate class
     * through ClassLoaderHelper and routing each delegate call to the handler below. Cache, load
     * failure, click and display callbacks become onLoaded, onFailed, onClicked and onDisplayed.
     * Both should-callbacks answer true, so requesting and displaying are always allowed.
     */
    public ChartboostDelegate createDelegateProxy(final Context context, final AbstractAdClientView adClientView) throws Exception {
            final Class<?> cls = ClassLoaderHelper.getInstance().loadClass(context, "com.chartboost.sdk.ChartboostDelegate");

            InvocationHandler handler = new InvocationHandler() {
                AbstractAdEventListener listener = new AbstractAdEventListener(AdNetwork.CHARTBOOST) {
                };

                @Override
                public Object invoke(Object proxy, Method m, Object[] args)
                        throws Throwable {
                    Object result = null;

                    if (m.getName().equals("didCacheInterstitial")) {
                        listener.onLoaded(adClientView, true);
                    } else if (m.getName().equals("didFailToLoadInterstitial")) {
                        // The error is read from the second argument when there is one; a missing
                        // or null error gives a null message.
                        String errorMessage = null;
                        if (args != null && args.length > 1) {
                            CBError.CBImpressionError error = (CBError.CBImpressionError) args[1];
                            errorMessage = error == null ? null : error.toString();
                        }
                        listener.onFailed(adClientView, errorMessage);
                    } else if (m.getName().equals("didClickInterstitial")) {
                        listener.onClicked(adClientView);
                    } else if (m.getName().equals("didDisplayInterstitial")) {
                        listener.onDisplayed(adClientView);
                    } else if (m.getName().equals("shouldRequestInterstitial")) {
                        result = true;
                    } else if (m.getName().equals("shouldDisplayInterstitial")) {
                        result = true;
                    } else {
                        // Any other call (e.g. hashCode) answers with the proxy's identity hash
                        result = System.identityHashCode(proxy);
                    }

                    return result;
                }
            };

            // The chained call receives the loaded delegate class, the app-private "dx" directory,
            // the handler and the context, and its result is cast to ChartboostDelegate.
            return (ChartboostDelegate) com.a.a.d.a.a(cls)
                    .a(context.getDir("dx", Context.MODE_PRIVATE))
                    .a(handler).a(context);
    }
}
