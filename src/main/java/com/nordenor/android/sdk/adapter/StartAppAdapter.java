/*
 * Serves StartApp banners and interstitials using an application id and an optional return-ad flag
 * from the server response. Each create call initialises StartAppSDK and then builds the ad in one
 * of two ways. Without useReflection it uses typed listeners; with it, classes come from
 * ClassLoaderManager and java.lang.reflect.Proxy listeners forward StartApp events to the SDK's
 * own AdEventListener. Banner wrappers forward pause and resume to a StartAppAd instance.
 * Interstitials start loading as soon as they are created and appear only when the wrapper's show
 * is called.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.nordenor.android.sdk.listeners.StartAppBannerListener;
import com.nordenor.android.sdk.listeners.StartAppInterstitialListener;
import com.nordenor.android.sdk.loader.ClassLoaderManager;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAppAdapter extends AdNetworkAdapter {

    private boolean adReturn;
    private final String applicationId;

    public StartAppAdapter(JSONObject jsonResponse) throws JSONException {
        applicationId = getString(jsonResponse, AdNetworkKey.APPLICATION_ID);
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other string
            // gives false. A missing key is logged and also leaves the flag false.
            adReturn = Boolean.parseBoolean(getString(jsonResponse, AdNetworkKey.AD_RETURN));
        } catch (JSONException e) {
            AdLog.log("AdClientSDK", "Can't find parameter " + AdNetworkKey.AD_RETURN, e, true);
            adReturn = false;
        }
    }

    @Override public AdViewWrapper createBanner(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        AdViewWrapper result = null;
        // 120x600 and 300x250 are refused with a log entry and a null result; every other AdType
        // goes on to build a banner.
        if (adType == AdType.BANNER_120X600 || adType == AdType.BANNER_300X250) {
            AdLog.log("AdClientSDK", "StartApp doesn't support specified format", null, true);
        } else {
            if (useReflection) {
                result = createBannerView(context, adType, adClientView, dueToVisibilityChange);
            } else {
                StartAppAd startAppAd = new StartAppAd(context);
                StartAppSDK.init((Activity) context, applicationId, adReturn);
                Banner banner = new Banner(context, new StartAppBannerListener(adClientView));
                // The layout size is the AdType's dp size scaled by screen density, so 320x50 at
                // density 2.0 becomes 640x100 pixels.
                banner.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(adType.getWidth(), context), 
                        dpToPx(adType.getHeight(), context)));
                // Pause and resume go to the StartAppAd object, not to the banner view.
                result = new AdViewWrapper(banner) {
                    @Override
                    public void pauseAd() {
                        startAppAd.onPause();
                    }

                    @Override
                    public void resumeAd() {
                        startAppAd.onResume();
                    }
                };
            }
        }
        return result;
    }
    
    public AdViewWrapper createBannerView(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        
        Class nativeStartAppAd = ClassLoaderManager.getInstance().loadClass(context, "com.startapp.android.publish.StartAppAd");
        // Builds StartAppAd through the loaded class's Context constructor. The cast only succeeds
        // if that class is the same one this file was compiled against.
        Constructor constructor = nativeStartAppAd.getConstructor(Context.class);
        constructor.setAccessible(true);
        StartAppAd startAppAd = (StartAppAd) constructor.newInstance(context);
        StartAppSDK.init((Activity) context, applicationId, adReturn);
        
        Class nativeBanner = ClassLoaderManager.getInstance().loadClass(context, "com.startapp.android.publish.banner.Banner");
        Class nativeBannerListener = ClassLoaderManager.getInstance().loadClass(context, "com.startapp.android.publish.banner.BannerListener");
        // The Banner constructor is looked up by its loaded listener type, so the argument must be
        // a BannerListener from that same class.
        constructor = nativeBanner.getConstructor(Context.class, nativeBannerListener);
        constructor.setAccessible(true);
        // The banner listener is a proxy, so network events reach the shared AdEventListener
        // rather than a typed listener.
        Banner banner = (Banner) constructor.newInstance(context, createBannerListener(context, adClientView));
        
        banner.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(adType.getWidth(), context), 
                dpToPx(adType.getHeight(), context)));
        
        return new AdViewWrapper(banner) {
            @Override public void pauseAd() {
                startAppAd.onPause();
            }

            @Override public void resumeAd() {
                startAppAd.onResume();
            }
        };
        
    }
    
    /**
     * Wraps StartApp banner callbacks in a proxy that forwards them to an AdEventListener tagged
     * START_APP.
     */
    private BannerListener createBannerListener(final Context context, final AbstractAdClientView adClientView) throws Exception {
        InvocationHandler invocationHandlerPostClass = new InvocationHandler() {
            com.nordenor.android.sdk.listeners.AdEventListener listener = new com.nordenor.android.sdk.listeners.AdEventListener( AdNetwork.START_APP) {};
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // A received banner is reported as displayed, not as loaded, because the banner is
                // already in the view.
                if (method.getName().equals("onReceiveAd")) {
                    listener.onAdDisplayed(adClientView);  
                } else if (method.getName().equals("onFailedToReceiveAd")) {
                    listener.onAdFailed(adClientView);
                } else if (method.getName().equals("onClick")) {
                    listener.onAdClicked(adClientView);
                }
                // Callback names other than the three above are ignored.
                return null;
            }
        };
        
        Class bannerListenerClass = ClassLoaderManager.getInstance().loadClass(context,"com.startapp.android.publish.banner.BannerListener");
        return (BannerListener) Proxy.newProxyInstance(bannerListenerClass.getClassLoader(), new Class<?>[] { BannerListener.class }, invocationHandlerPostClass);
    }

    @Override public InterstitialWrapper createInterstitial(Context context, AbstractAdClientView adClientView) throws Exception {
        InterstitialWrapper result;
        if (useReflection) {
            result = createInterstitialView(context, adClientView);
        } else {
            StartAppSDK.init((Activity) context, applicationId, adReturn);
            final StartAppAd startAppAd = new StartAppAd(context);
            StartAppInterstitialListener listener = new StartAppInterstitialListener(adClientView);
            // Loading starts at once in AUTOMATIC mode. The same StartAppInterstitialListener
            // receives load events here and display events through showAd.
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, listener);
            result = new InterstitialWrapper(listener) {
                @Override public void show() {
                    startAppAd.showAd(listener);
                }
            };
        }
        return result;
    }
    
    public InterstitialWrapper createInterstitialView(Context context, AbstractAdClientView adClientView) throws Exception {
        StartAppSDK.init((Activity) context, applicationId, adReturn);
        
        Class nativeStartAppAd = ClassLoaderManager.getInstance().loadClass(context, "com.startapp.android.publish.StartAppAd");
        Constructor constructor = nativeStartAppAd.getConstructor(Context.class);
        constructor.setAccessible(true);
        StartAppAd startAppAd = (StartAppAd) constructor.newInstance(context);
        
        // Two interfaces are proxied: load results go through the AdEventListener proxy passed to
        // loadAd, and display and click go through the AdDisplayListener proxy passed to showAd.
        // Each proxy has its own AdEventListener instance.
        Class adEventListenerClass = ClassLoaderManager.getInstance().loadClass(context,"com.startapp.android.publish.AdEventListener");
        Class adDisplayListenerClass = ClassLoaderManager.getInstance().loadClass(context,"com.startapp.android.publish.AdDisplayListener");
        
        InvocationHandler invocationHandlerAdEventListener = new InvocationHandler() {

            com.nordenor.android.sdk.listeners.AdEventListener listener = new com.nordenor.android.sdk.listeners.AdEventListener(AdNetwork.START_APP) {};

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // the proxy answers hashCode itself so it can be hashed by the SDK
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }

                if (method.getName().equals("onReceiveAd")) {
                    // A successful load is reported as loaded; display is left to the display
                    // proxy, so the two events never come from the same callback.
                    listener.onAdLoaded(adClientView,true);                
                } else if (method.getName().equals("onFailedToReceiveAd")) {
                    listener.onAdFailed(adClientView);
                }

                return null;
            }
        };
        
        AdEventListener adEventListener = (AdEventListener) Proxy.newProxyInstance(adDisplayListenerClass.getClassLoader(), new Class<?>[] { adEventListenerClass }, invocationHandlerAdEventListener);
        
        InvocationHandler invocationHandlerAdDisplayListener = new InvocationHandler() {
            
            com.nordenor.android.sdk.listeners.AdEventListener listener = new com.nordenor.android.sdk.listeners.AdEventListener(AdNetwork.START_APP) {};
            
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only displayed and clicked are forwarded; other display callbacks are ignored.
                if (method.getName().equals("adDisplayed")) {
                    listener.onAdDisplayed(adClientView);                
                } else if (method.getName().equals("adClicked")) {
                    listener.onAdClicked(adClientView);
                }
                return null;
            }
        };
        
        AdDisplayListener adDisplayListener = (AdDisplayListener) Proxy.newProxyInstance(adDisplayListenerClass.getClassLoader(), new Class<?>[] { adDisplayListenerClass }, invocationHandlerAdDisplayListener);

        // Loading begins before the wrapper is returned. show later only calls showAd with the
        // display proxy.
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, adEventListener);
        return new InterstitialWrapper(startAppAd) {

            @Override public void show() {
                startAppAd.showAd(adDisplayListener);
            }
            
        };
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 50 dp at density 0.75
     * is 37.5 + 0.5 = 38.0, giving 38.
     */
    public int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
