/*
 * Adapts the AerServ SDK to this SDK's banner and interstitial wrappers, using one placement id
 * read from the JSON configuration. In the direct path, AerServConfig carries
 * ClientAerServBannerListener or ClientAerServInterstitialListener. With libraryLessMode set, the
 * banner, interstitial and config instead come from classes loaded by ClassLoaderHelper, and
 * events arrive through a Proxy built by createEventListener. Every config enables preloading, and
 * every wrapper maps pause, resume and destroy to the AerServ object's pause, play and kill. The
 * proxy handler runs each event on adClientView through postRunnable and turns it into
 * AdEventListener calls.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.ClientAerServBannerListener;
import com.nordenor.android.sdk.listeners.ClientAerServInterstitialListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.dao.VideoFileCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AerServAdapter extends AdNetworkAdapter {
    /**
     * AerServ Placement ID
     */
    private String placementId;

    /**
     * Default consctructor of {@link AerServAdapter} class
     *
     * @param configuration JSON configuration for AerServ ad network
     * @throws JSONException
     */
    public AerServAdapter(JSONObject configuration) throws JSONException {
        // The placement id is the only AerServ setting read, and it goes into every config this
        // adapter builds.
        this.placementId = getConfigValue(configuration, AdNetworkKey.PLACEMENT_ID);
    }

    @Override
    public AdViewWrapper createBanner(final Context context, final AdType adType, final AbstractAdClientView adClientView, boolean fullscreen) throws Exception {
        // Check library-less mode
        if (libraryLessMode) {
            return createBannerByReflection(context, adType, adClientView, fullscreen);
        }

        // The listener receives the banner itself, and the banner is configured with the config
        // that holds that listener, so events can act on the banner that raised them. The Activity
        // cast makes a non-Activity context fail.
        final AerServBanner banner = new AerServBanner(context);
        AerServConfig config = new AerServConfig(context, placementId)
        		.setPreload(true)
        		.setEventListener(new ClientAerServBannerListener((Activity) context, adClientView, banner));

        // configure applies the config, including preloading and the listener, to the banner.
        banner.configure(config);

        // Unlike the AdMarvel wrappers, these overrides do not call the AdViewWrapper versions
        // first; resume maps to play and destroy to kill.
        return new AdViewWrapper(banner) {
            @Override
            public void pause() {
                banner.pause();
            }

            @Override
            public void resume() {
            	banner.play();
            }
            @Override
            public void destroy() {
                banner.kill();
            }
        };
    }

    /**
     * Reflective banner: AerServBanner's (Context) constructor and the config are taken from the
     * loaded classes. The listener is the Proxy from createEventListener, which is given this
     * banner so that PRELOAD_READY can show it.
     */
    public AdViewWrapper createBannerByReflection(final Context context, final AdType adType, final AbstractAdClientView adClientView, boolean fullscreen) throws Exception {
        Class<?> aerServBannerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.aerserv.sdk.AerServBanner");
        Constructor<?> constructorAerServBanner = aerServBannerClass.getConstructor(Context.class);

        final AerServBanner banner = (AerServBanner) constructorAerServBanner.newInstance(context);
        banner.configure(
                buildConfig(context)
                .setPreload(true)
                .setEventListener(createEventListener(context, adClientView, banner)));

        return new AdViewWrapper(banner) {
            @Override
            public void pause() {
                banner.pause();
            }

            @Override
            public void resume() {
            	banner.play();
            }
            @Override
            public void destroy() {
                banner.kill();
            }
        };
    }

    @Override
    public InterstitialWrapper createInterstitial(final Context context, final AbstractAdClientView adClientView) throws Exception {
        // Check library-less mode
        if (libraryLessMode) {
            return createInterstitialByReflection(context, adClientView);
        }

        // The listener is created first because the interstitial is built from a config that
        // already holds it; the listener gets the interstitial afterwards through setInterstitial.
        AerServEventListener listener = new ClientAerServInterstitialListener((Activity) context, adClientView);

        AerServConfig config = new AerServConfig(context, placementId).setPreload(true).setEventListener(listener);

        final AerServInterstitial interstitial = new AerServInterstitial(config);
        ((ClientAerServInterstitialListener)listener).setInterstitial(interstitial);

        return new InterstitialWrapper(interstitial) {
            @Override
            public void pause() {
                interstitial.pause();
            }

            @Override
            public void resume() {
                interstitial.play();
            }

            @Override
            public void show() {
                interstitial.show();
            }

            @Override
            public void destroy() {
                // Destroying the wrapper kills the interstitial and then clears AerServ's video
                // file cache for this context.
                interstitial.kill();
                VideoFileCache.clearCache(context);
            }
        };
    }

    public InterstitialWrapper createInterstitialByReflection(final Context context, final AbstractAdClientView adClientView) throws Exception {
        Class<?> aerServInterstitialClass = ClassLoaderHelper.getInstance().loadClass(context, "com.aerserv.sdk.AerServInterstitial");
        Constructor<?> constructorAerServInterstitial = aerServInterstitialClass.getConstructor(AerServConfig.class);

        // A null banner is passed here. When PRELOAD_READY reaches a view that is not an
        // interstitial, it therefore reports onPreloadReady instead of showing a banner.
        final AerServInterstitial interstitial = (AerServInterstitial) constructorAerServInterstitial.newInstance(buildConfig(context)
                .setPreload(true)
                .setEventListener(createEventListener(context, adClientView, null)));

        return new InterstitialWrapper(interstitial) {
            @Override
            public void pause() {
                interstitial.pause();
            }

            @Override
            public void resume() {
                interstitial.play();
            }

            @Override
            public void show() {
                interstitial.show();
            }

            @Override
            public void destroy() {
                interstitial.kill();
                VideoFileCache.clearCache(context);
            }
        };
    }

    /**
     * Builds AerServConfig through the (Context, String) constructor of the loaded class, with
     * this adapter's placement id; callers chain setPreload and setEventListener onto the result.
     */
    private AerServConfig buildConfig(Context context) throws Exception {
        Class<?> aerServConfigClass = ClassLoaderHelper.getInstance().loadClass(context, "com.aerserv.sdk.AerServConfig");
        Constructor<?> constructorAerServConfig = aerServConfigClass.getConstructor(Context.class, String.class);

        return (AerServConfig) constructorAerServConfig.newInstance(context, placementId);
    }

    /**
     * Returns a Proxy of AerServEventListener whose handler owns its delegate and loadReported
     * flag. Each banner or interstitial built through this method therefore keeps separate state.
     */
    private AerServEventListener createEventListener(final Context context, final AbstractAdClientView adClientView, final AerServBanner banner) throws Exception {
        Class<?> aerServEventListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.aerserv.sdk.AerServEventListener");
        InvocationHandler handler = new InvocationHandler() {

            AdEventListener delegate = new AdEventListener(AdNetwork.AER_SERV) {
            };

            /**
             * Whether the interstitial load was already reported; reset on completion or dismissal
             */
            private boolean loadReported = false;

            @Override
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                // Only onAerServEvent with arguments is handled. The first argument is the event
                // and the second a list of extra values used in failure text; every other call
                // returns null.
                if (m.getName().equals("onAerServEvent") && args != null) {
                    final AerServEvent event = (AerServEvent) args[0];
                    final List<Object> argsList = (List<Object>)args[1];
                    // The switch runs inside a Runnable given to adClientView.postRunnable, not
                    // directly inside invoke.
                    adClientView.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            AdLog.log("AdClientSDK", "AerServEvent event : " + String.valueOf(event), null);

                            switch (event) {
                                // For an interstitial view the ready signal is
                                // onInterstitialReady. For a banner it is onBannerReady followed
                                // by banner.show(), so a preloaded banner appears only once it is
                                // ready.
                                case PRELOAD_READY:
                                    if (adClientView.isInterstitial()) {
                                        delegate.onInterstitialReady(adClientView, true);
                                    } else {
                                        if (banner != null) {
                                            delegate.onBannerReady(adClientView, true);
                                            banner.show();
                                        } else {
                                            delegate.onPreloadReady(adClientView);
                                        }
                                    }
                                    break;
                                // An interstitial load is reported only once: a second AD_LOADED
                                // before AD_DISMISSED or AD_COMPLETED is ignored. A banner reports
                                // onLoadedAd on every AD_LOADED.
                                case AD_LOADED:
                                    if (adClientView.isInterstitial()) {
                                        if (!loadReported) {
                                            delegate.onReceivedAd(adClientView);
                                            loadReported = true;
                                        }
                                    } else {
                                        delegate.onLoadedAd(adClientView);
                                    }
                                    break;
                                case AD_DISMISSED:
                                case AD_COMPLETED:
                                    loadReported = false;
                                    break;
                                case AD_CLICKED:
                                    delegate.onClickedAd(adClientView);
                                    break;
                                case AD_FAILED:
                                    // If a failed banner is already attached to a parent, the
                                    // whole adClientView is hidden. The failure is then reported
                                    // for both kinds as "AerServ:" followed by the list's
                                    // toString().
                                    if (!adClientView.isInterstitial()) {
                                        ViewParent parent = banner.getParent();
                                        if (parent != null) {
                                            adClientView.setVisibility(View.GONE);
                                        }
                                    }
                                    delegate.onFailedToReceiveAd(adClientView, "AerServ:" + argsList.toString());
                                    break;
                                // All other AerServ events are logged above and otherwise ignored.
                                default:
                                    break;
                            }
                        }
                    });
                }
                return null;
            }

        };
        return (AerServEventListener) Proxy.newProxyInstance(aerServEventListenerClass.getClassLoader(), new Class[]{aerServEventListenerClass}, handler);
    }
}
