/*
 * Serves Ogury interstitials through the Presage singleton; banner requests throw
 * UnsupportedOperationException. Both interstitial paths set the context and API key on Presage,
 * start it, and then request an "interstitial" with a handler. The direct path uses OguryListener
 * as the handler, while the dynamic path uses a Proxy that maps handler callbacks onto
 * AdEventListener events. The returned wrapper holds only that handler and overrides neither show
 * nor destroy, so those calls get InterstitialWrapper's default behavior.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.OguryListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class OguryAdapter extends AdNetworkAdapter {

    /**
     * Read from the server response and set on the Presage singleton before each start.
     */
    private final String apiKey;

    public OguryAdapter(JSONObject jsonResponse) throws JSONException {
        // A JSONException propagates when the response has no API key.
        this.apiKey = getParameter(jsonResponse, AdNetworkKey.API_KEY);

    }

    @Override
    public AdViewWrapper createViewWrapper(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
        // Throws for every format, so banners must never be requested from this adapter.
        throw new UnsupportedOperationException();
    }

    @Override
    public InterstitialWrapper createInterstitialWrapper(final Context context, final AbstractAdClientView adClientView) throws Exception {
        InterstitialWrapper interstitialWrapper = null;
        if (useDynamicLoader){
            interstitialWrapper = loadReflectiveInterstitial(context,adClientView);
        } else {
            // Context and API key must be set before start. Because Presage is a singleton, every
            // call reconfigures and restarts the shared instance.
            Presage.getInstance().setContext(context);
            Presage.getInstance().setApiKey(apiKey);
            Presage.getInstance().start();
            OguryListener oguryListener = new OguryListener(adClientView);
            Presage.getInstance().adToServe("interstitial", oguryListener);
            // The wrapper holds the listener rather than an ad view.
            interstitialWrapper = new InterstitialWrapper(oguryListener);

        }
        return interstitialWrapper;
    }

    public InterstitialWrapper loadReflectiveInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        Presage.getInstance().setContext(context);
        Presage.getInstance().setApiKey(apiKey);
        Presage.getInstance().start();

        // The handler interface is loaded through the helper, and the proxy is defined in that
        // class's loader. The cast to IADHandler below succeeds only when the loaded interface and
        // the compiled one are the same class.
        Class<?> IADHandlerClass = ClassLoaderHelper.getInstance().loadClass(context, "io.presage.utils.IADHandler");
        Object listener = Proxy.newProxyInstance(IADHandlerClass.getClassLoader(), new Class[]{IADHandlerClass}, new InvocationHandler() {
            AdEventListener eventListener = new AdEventListener(AdNetwork.OGURY) {
            };

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // onAdFound maps to onReceivedAd and onAdNotFound to onNoAdReceived; onAdClosed
                // and any other name send no event.
                if (method.getName().equals("onAdFound")) {
                    eventListener.onReceivedAd(adClientView);
                } else if (method.getName().equals("onAdNotFound")) {
                    eventListener.onNoAdReceived(adClientView);
                } else if (method.getName().equals("onAdClosed")) {
                }

                // Every call returns null to the proxy.
                return null;
            }
        });

        // The request is made after Presage has been started above.
        Presage.getInstance().adToServe("interstitial", (IADHandler) listener);
        // Like the direct path, the wrapper holds only the proxy handler.
        return new InterstitialWrapper(listener);
    }
}
