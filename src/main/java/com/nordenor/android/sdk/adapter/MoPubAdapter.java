/*
 * Creates MoPub banners and interstitials for the ad client view and wraps each one so callers can
 * show or destroy it. The inherited useDynamicLoader flag chooses between two paths. One is
 * reflective construction, where a Proxy listener maps MoPub callback names onto AdEventListener
 * events. The other is direct construction with the SDK's MoPub banner and interstitial listener
 * classes. Every path applies the client's global test mode, starts the load and returns
 * immediately, and banners always have auto refresh turned off. The ad unit id from the server
 * response is the only state the paths share.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.MoPubBannerListener;
import com.nordenor.android.sdk.listeners.MoPubInterstitialListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubAdapter extends AdNetworkAdapter {

    /**
     * Read once from the server response and given to every banner and interstitial this adapter
     * creates.
     */
    private final String adUnitId;

    /**
     * A JSONException propagates when the response has no ad unit id.
     */
    public MoPubAdapter(JSONObject jsonResponse) throws JSONException {
        adUnitId = getParameter(jsonResponse, AdNetworkKey.AD_UNIT_ID);
    }

    @Override
    public AdViewWrapper createViewWrapper(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        AdViewWrapper adViewWrapper = null;

        // adType and dueToVisibilityChange are never read on either banner path.
        if (useDynamicLoader){

            adViewWrapper = loadReflectiveBanner(context, adType, adClientView, dueToVisibilityChange);
        } else {

        final MoPubView moPubView = new MoPubView(context);
        // With auto refresh off, the view does not fetch new ads on its own; the next ad needs a
        // new wrapper from this adapter.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setAdUnitId(adUnitId);
        // Test mode is read from the static client setting at creation time, and the same value is
        // recorded in the wrapper.
        moPubView.setTesting(AbstractAdClientView.isTestMode());
        moPubView.setBannerAdListener(new MoPubBannerListener(adClientView));
        moPubView.loadAd();

        // Unlike the anonymous wrappers elsewhere, this named wrapper also keeps the ad unit id
        // and the test flag.
        adViewWrapper = new MoPubBannerWrapper(moPubView, adUnitId, AbstractAdClientView.isTestMode());
        }
        return adViewWrapper;
    }

    public AdViewWrapper loadReflectiveBanner(Context context, AdType adType, final AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        Class<?> mopubViewClass = ClassLoaderHelper.getInstance().loadClass(context, "com.mopub.mobileads.MoPubView");
        // The view is constructed through its public (Context) constructor; lookup and
        // instantiation errors propagate.
        Constructor<?> mopubViewConstructor = mopubViewClass.getConstructor(Context.class);
        mopubViewConstructor.setAccessible(true);
        final MoPubView moPubView = (MoPubView) mopubViewConstructor.newInstance(context);
        moPubView.setAutorefreshEnabled(false);
        moPubView.setAdUnitId(adUnitId);
        moPubView.setTesting(AbstractAdClientView.isTestMode());
        // The proxy implements only the banner listener interface in the loaded view class's class
        // loader, and each callback is dispatched by name.
        Object listener = Proxy.newProxyInstance(mopubViewClass.getClassLoader(), new Class[]{MoPubView.BannerAdListener.class}, new InvocationHandler() {
            AdEventListener eventListener = new AdEventListener(AdNetwork.MO_PUB) {
            };

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("onBannerLoaded")) {
                    eventListener.onReceivedAd(adClientView);
                } else if (method.getName().equals("onBannerFailed")) {
                    String message = null;
                    if (args != null && args.length > 0 && args[1] instanceof MoPubErrorCode){
                        message = "Mopub: [" + args[1] + "]";
                    }
                    eventListener.onFailedToReceiveAd(adClientView, message);
                } else if (method.getName().equals("onBannerClicked")) {
                    eventListener.onClickedAd(adClientView);
                }

                // Every call returns null to the proxy, including names that match no branch.
                return null;
            }
        });
        // The listener is set before loadAd, so no early callback is missed.
        moPubView.setBannerAdListener((MoPubView.BannerAdListener) listener);
        moPubView.loadAd();

        // The same wrapper type as the direct path, so callers see one banner wrapper whichever
        // path ran.
        return new MoPubBannerWrapper(moPubView, adUnitId, AbstractAdClientView.isTestMode());
    }

    @Override
    public InterstitialWrapper createInterstitialWrapper(final Context context, AbstractAdClientView adClientView) throws Exception {
        InterstitialWrapper interstitialWrapper = null;

        if (useDynamicLoader){

            interstitialWrapper = loadReflectiveInterstitial(context, adClientView);
        } else {

        // The context must be an Activity, or the cast throws ClassCastException before any ad is
        // requested.
        final MoPubInterstitial moPubInterstitial = new MoPubInterstitial((Activity) context, adUnitId);
        moPubInterstitial.setTesting(AbstractAdClientView.isTestMode());
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener(adClientView));
        moPubInterstitial.load();

        interstitialWrapper = new InterstitialWrapper(moPubInterstitial) {

            @Override
            public void destroy() {
                moPubInterstitial.destroy();
            }

            @Override
            public void show() {
                // Forwards show without a readiness check; what happens before the ad loads
                // depends on MoPub.
                moPubInterstitial.show();
            }
        };
        }
        return interstitialWrapper;
    }

    public InterstitialWrapper loadReflectiveInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        Class<?> mopubInterstitialClass = ClassLoaderHelper.getInstance().loadClass(context, "com.mopub.mobileads.MoPubInterstitial");
        // The (Activity, String) constructor is looked up reflectively; as on the direct path, a
        // non-Activity context fails the cast.
        Constructor<?> mopubInterstitialConstructor = mopubInterstitialClass.getConstructor(Activity.class, String.class);
        final MoPubInterstitial moPubInterstitial = (MoPubInterstitial) mopubInterstitialConstructor.newInstance((Activity) context, adUnitId);
        moPubInterstitial.setTesting(AbstractAdClientView.isTestMode());

        Object listener = Proxy.newProxyInstance(mopubInterstitialClass.getClassLoader(), new Class[]{MoPubInterstitial.InterstitialAdListener.class}, new InvocationHandler() {
            AdEventListener eventListener = new AdEventListener(AdNetwork.MO_PUB) {
            };

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // A load reports onLoadedAd with flag true, while onInterstitialShown below
                // reports onReceivedAd, so received means displayed.
                if (method.getName().equals("onInterstitialLoaded")) {
                    eventListener.onLoadedAd(adClientView, true);
                } else if (method.getName().equals("onInterstitialFailed")) {
                    // Uses the same message rule as banners: "Mopub: [<code>]" when the second
                    // argument is a MoPubErrorCode, otherwise null.
                    String message = null;
                    if (args != null && args.length > 0 && args[1] instanceof MoPubErrorCode){
                        message = "Mopub: [" + args[1] + "]";
                    }
                    eventListener.onFailedToReceiveAd(adClientView, message);
                } else if (method.getName().equals("onInterstitialClicked")) {
                    eventListener.onClickedAd(adClientView);
                } else if (method.getName().equals("onInterstitialShown")) {
                    eventListener.onReceivedAd(adClientView);
                }

                return null;
            }
        });
        // The listener is attached before load, so every callback reaches the proxy.
        moPubInterstitial.setInterstitialAdListener((MoPubInterstitial.InterstitialAdListener) listener);

        moPubInterstitial.load();
        return new InterstitialWrapper(moPubInterstitial) {
            @Override
            public void destroy() {
                moPubInterstitial.destroy();
            }

            @Override
            public void show() {
                moPubInterstitial.show();
            }
        };
    }

    /**
     * Keeps the MoPub view in the base wrapper and exposes it with its real type. It also records
     * the ad unit id and test flag that were used when it was created.
     */
    private static class MoPubBannerWrapper extends AdViewWrapper {

        public final String adUnitId;
        public final boolean testing;

        @Override
        public View getView() {
            // Routed through getMoPubView, so callers of the base getView receive the same
            // MoPubView.
            return getMoPubView();
        }

        public MoPubBannerWrapper(MoPubView mpView, String adUnitId, boolean testing) {
            super(mpView);
            this.adUnitId = adUnitId;
            this.testing = testing;
        }

        public MoPubView getMoPubView() {
            // The cast cannot fail, because the only constructor accepts a MoPubView.
            return (MoPubView) super.getView();
        }

        @Override
        public void destroy() {
            // Destroys only the MoPub view; the base destroy is not called here.
            getMoPubView().destroy();
        }
    }
}
