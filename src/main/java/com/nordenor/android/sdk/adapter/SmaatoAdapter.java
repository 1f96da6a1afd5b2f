/*
 * Connects the Smaato SDK to the ad client: the constructor reads the publisher id, ad space id
 * and full-screen format from JSON, loadAd builds a BannerView for inline banners, and
 * createFullscreenAd hands off to the chosen SmaatoFormat constant. Each ad is built one of two
 * ways, chosen by the inherited isCustomDexLoaded flag: against the linked Smaato classes with the
 * client listener classes, or reflectively from classes loaded through ClassLoaderHelper with
 * dynamic Proxy listeners that map Smaato callbacks by method name onto AbstractAdListener calls.
 * Every path that builds an ad configures it and its listeners before asyncLoadNewBanner and
 * returns a wrapper while loading continues.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.AbstractAdListener;
import com.nordenor.android.sdk.listeners.ClientAlertBannerListener;
import com.nordenor.android.sdk.listeners.ClientBannerListener;
import com.nordenor.android.sdk.listeners.ClientInterstitialListener;
import com.nordenor.android.sdk.listeners.ClientVideoListener;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.util.AdLog;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AlertBanner;
import com.smaato.soma.AlertBannerStateListener;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.FullScreenBanner;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.ToasterBanner;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SmaatoAdapter is used to integrate with Smaato advertising network.
 */
public class SmaatoAdapter extends AdNetworkAdapter {
    
	private static final String TAG = SmaatoAdapter.class.getSimpleName();
    /**
     * Maps each supported inline AdType to the Smaato dimension to request; it is refilled with
     * the same five entries at the start of every loadAd call, and a type with no entry is treated
     * as unsupported, which makes loadAd and createBannerView return null.
     */
    private final Map<AdType, AdDimension> dimensions = new HashMap<AdType, AdDimension>();
	/**
	 * Parsed once from the configuration JSON in the constructor and applied to every banner and
	 * full-screen ad this adapter creates.
	 */
	private final int publisherId, adspaceId;
    /**
     * Full-screen format used by createFullscreenAd; taken from the optional
     * SMAATO_INTERSTITIAL_TYPE key, or INTERSTITIAL when that key is absent.
     */
    private SmaatoFormat adFormat;

    /**
     * Each constant builds one kind of Smaato full-screen ad, sets the publisher and ad space ids,
     * attaches listeners and starts an asynchronous load before returning, so the caller receives
     * the wrapper while the ad is still loading.
     */
    public static enum SmaatoFormat {

        INTERSTITIAL {
            @Override
            public InterstitialWrapper createAd(
                    final Activity activity,
                    final AbstractAdClientView adClientView,
                    int publisherId, int adspaceId, boolean isCustomDexLoaded) throws Exception {
                InterstitialWrapper wrapper;
                // Separate-dex path: the class is fetched through ClassLoaderHelper and built with
                // its Activity constructor; the cast throws ClassCastException if the loaded class
                // is not assignable to the Interstitial this file compiles against.
                if (isCustomDexLoaded) {

                    Class<?> clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.interstitial.Interstitial");
                    Constructor<?> constr = clas.getConstructor(Activity.class);
                    final Interstitial interstitial = (Interstitial) constr.newInstance(activity);

                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.interstitial.InterstitialAdListener");
                    // The listener interface is implemented by a dynamic proxy created on the
                    // interface's own class loader, so the loaded SDK receives an object of its
                    // own listener type, and every call it makes lands in invoke below.
                    InterstitialAdListener listener = (InterstitialAdListener) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                // The delegate is an empty anonymous AbstractAdListener tagged
                                // with AdNetwork.SMAATO and created once per handler, so all
                                // callbacks of this interstitial report through the same instance.
                                AbstractAdListener delegate = new AbstractAdListener(AdNetwork.SMAATO) {
                                };

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    // Callbacks are matched by method name only: ready-to-show
                                    // reports a received ad, will-show reports the ad screen,
                                    // opening the landing page reports a click and a load failure
                                    // reports failure; any other method just returns null.
                                    if (method.getName().equals("onReadyToShow")) {
                                        delegate.onReceivedAd(adClientView, true);
                                    } else if (method.getName().equals("onWillShow")) {
                                        delegate.onShowAdScreen(adClientView);
                                    } else if (method.getName().equals("onWillOpenLandingPage")) {
                                        delegate.onClickedAd(adClientView);
                                    } else if (method.getName().equals("onFailedToLoadAd")) {
                                        delegate.onFailedToLoadAd(adClientView);
                                    }

                                    return null;
                                }
                            });

                    // The listener and both ids are set before asyncLoadNewBanner so the request
                    // uses them and its first callbacks reach the adapter.
                    interstitial.setInterstitialAdListener(listener);
                    interstitial.getAdSettings().setPublisherId(publisherId);
                    interstitial.getAdSettings().setAdspaceId(adspaceId);
                    interstitial.asyncLoadNewBanner();
                    // show() is overridden to call Interstitial.show() on the captured instance,
                    // which therefore has to be final.
                    wrapper = new InterstitialWrapper(interstitial) {
                        @Override
                        public void show() {
                            interstitial.show();
                        }
                    };
                } else {
                    // Direct path: the SDK is linked into the app, so the interstitial is
                    // constructed normally and ClientInterstitialListener receives its callbacks
                    // instead of a proxy.
                    final Interstitial interstitial = new Interstitial(activity);
                    interstitial.setInterstitialAdListener(new ClientInterstitialListener(adClientView));
                    interstitial.getAdSettings().setPublisherId(publisherId);
                    interstitial.getAdSettings().setAdspaceId(adspaceId);
                    interstitial.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(interstitial) {
                        @Override
                        public void show() {
                            interstitial.show();
                        }
                    };
                }
                return wrapper;
            }
        },
        ALERT_BANNER {
            @Override
            public InterstitialWrapper createAd(
                    final Activity activity,
                    final AbstractAdClientView adClientView,
                    int publisherId, int adspaceId, boolean isCustomDexLoaded) throws Exception {
                InterstitialWrapper wrapper;
                // Reflective path: AlertBanner is built through its Context constructor and its
                // ids are set with setPublisherId and setAdSpaceId directly rather than through
                // getAdSettings as the interstitial's are.
                if (isCustomDexLoaded) {
                    Class<?> clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.AlertBanner");
                    Constructor<?> constr = clas.getConstructor(Context.class);
                    AlertBanner altBan = (AlertBanner) constr.newInstance(activity);
                    altBan.setPublisherId(publisherId);
                    altBan.setAdSpaceId(adspaceId);
                    // One delegate is shared by both proxies below, so load results and show or
                    // click events for this alert banner report through the same
                    // AbstractAdListener.
                    final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.SMAATO) {
                    };
                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.AdListenerInterface");
                    AdListenerInterface listener = (AdListenerInterface) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                    // Only onReceiveAd is handled; its second argument carries the
                                    // received banner, and the call is dropped when there are
                                    // fewer than two arguments or that argument is not a
                                    // ReceivedBannerInterface.
                                    if (method.getName().equals("onReceiveAd")) {

                                        if (args == null || args.length <= 1 ||
                                                !(args[1] instanceof ReceivedBannerInterface)) {
                                            return null;
                                        }

                                        ReceivedBannerInterface banner = (ReceivedBannerInterface) args[1];
                                        // An ERROR status is reported as a failure whose message
                                        // joins code and text, so error code 42 with message
                                        // "timeout" becomes "42: timeout"; any other status counts
                                        // as a received ad.
                                        if (banner.getStatus() == BannerStatus.ERROR) {
                                            delegate.onFailedToReceiveAd(adClientView, String.valueOf(banner.getErrorCode()) + ": "
                                                    + banner.getErrorMessage());
                                        } else {
                                            delegate.onReceivedAd(adClientView, true);
                                        }
                                    }

                                    return null;
                                }
                            });

                    altBan.addAdListener(listener);
                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.AlertBannerStateListener");
                    // A second proxy implements AlertBannerStateListener: showing the banner
                    // reports the ad screen, leaving the activity reports a click, and cancelling
                    // the alert or any other call is not forwarded.
                    AlertBannerStateListener stateListener = (AlertBannerStateListener) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    if (method.getName().equals("onWillShowBanner")) {
                                        delegate.onShowAdScreen(adClientView);
                                    } else if (method.getName().equals("onWillLeaveActivity")) {
                                        delegate.onClickedAd(adClientView);
                                    } else if (method.getName().equals("onWillCancelAlert")) {

                                    }

                                    return null;
                                }
                            });

                    altBan.setAlertBannerStateListener(stateListener);

                    // Loading starts only after both listeners are attached; the base
                    // InterstitialWrapper is used without a show() override, unlike the
                    // interstitial and video formats.
                    altBan.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(altBan);
                } else {
                    // Direct path: ClientBannerListener receives load results and
                    // ClientAlertBannerListener receives the alert state changes.
                    final AlertBanner banner = new AlertBanner(activity);
                    banner.setPublisherId(publisherId);
                    banner.setAdSpaceId(adspaceId);
                    banner.addAdListener(new ClientBannerListener(adClientView));
                    banner.setAlertBannerStateListener(new ClientAlertBannerListener(adClientView));
                    banner.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(banner);
                }
                return wrapper;
            }
        },
        FULL_SCREEN_BANNER {
            @Override
            public InterstitialWrapper createAd(
                    final Activity activity,
                    final AbstractAdClientView adClientView,
                    int publisherId, int adspaceId, boolean isCustomDexLoaded) throws Exception {
                InterstitialWrapper wrapper;
                if (isCustomDexLoaded) {
                    // Same flow as ALERT_BANNER but for FullScreenBanner, which also accepts an
                    // AlertBannerStateListener; both proxies translate callbacks exactly as the
                    // alert banner's do.
                    Class<?> clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.FullScreenBanner");
                    Constructor<?> constr = clas.getConstructor(Context.class);
                    FullScreenBanner fullScreenBanner = (FullScreenBanner) constr.newInstance(activity);
                    fullScreenBanner.setPublisherId(publisherId);
                    fullScreenBanner.setAdSpaceId(adspaceId);
                    final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.SMAATO) {
                    };
                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.AdListenerInterface");
                    AdListenerInterface listener = (AdListenerInterface) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                    if (method.getName().equals("onReceiveAd")) {

                                        if (args == null || args.length <= 1 ||
                                                !(args[1] instanceof ReceivedBannerInterface)) {
                                            return null;
                                        }

                                        ReceivedBannerInterface banner = (ReceivedBannerInterface) args[1];
                                        if (banner.getStatus() == BannerStatus.ERROR) {
                                            delegate.onFailedToReceiveAd(adClientView, String.valueOf(banner.getErrorCode()) + ": "
                                                    + banner.getErrorMessage());
                                        } else {
                                            delegate.onReceivedAd(adClientView, true);
                                        }
                                    }

                                    return null;
                                }
                            });

                    fullScreenBanner.addAdListener(listener);
                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.AlertBannerStateListener");
                    AlertBannerStateListener stateListener = (AlertBannerStateListener) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                    if (method.getName().equals("onWillShowBanner")) {
                                        delegate.onShowAdScreen(adClientView);
                                    } else if (method.getName().equals("onWillLeaveActivity")) {
                                        delegate.onClickedAd(adClientView);
                                    } else if (method.getName().equals("onWillCancelAlert")) {

                                    }

                                    return null;
                                }
                            });

                    // The state proxy is registered before asyncLoadNewBanner so show and click
                    // events for the first ad are delivered.
                    fullScreenBanner.setAlertBannerStateListener(stateListener);

                    fullScreenBanner.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(fullScreenBanner);
                } else {
                    // Direct path, wired with the same client listener classes as the direct alert
                    // banner.
                    final FullScreenBanner banner = new FullScreenBanner(activity);
                    banner.setPublisherId(publisherId);
                    banner.setAdSpaceId(adspaceId);
                    banner.addAdListener(new ClientBannerListener(adClientView));
                    banner.setAlertBannerStateListener(new ClientAlertBannerListener(adClientView));
                    banner.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(banner);
                }
                return wrapper;
            }
        },
        TOASTER_BANNER {
            @Override
            public InterstitialWrapper createAd(Activity activity, final AbstractAdClientView adClientView,
                                                int publisherId, int adspaceId, boolean isCustomDexLoaded) throws Exception {
                InterstitialWrapper wrapper;
                if (isCustomDexLoaded) {
                    Class<?> clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.ToasterBanner");
                    // ToasterBanner takes a Context and a View; the view passed is the activity's
                    // content root, looked up with android.R.id.content.
                    Constructor<?> constr = clas.getConstructor(Context.class, View.class);
                    ToasterBanner toasterBanner = (ToasterBanner) constr.newInstance(activity,
                            activity.findViewById(android.R.id.content));
                    // Unlike the alert and full-screen banners, the toaster's ids go through
                    // getAdSettings().
                    toasterBanner.getAdSettings().setPublisherId(publisherId);
                    toasterBanner.getAdSettings().setAdspaceId(adspaceId);
                    final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.SMAATO) {
                    };
                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.AdListenerInterface");
                    AdListenerInterface listener = (AdListenerInterface) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                                    if (method.getName().equals("onReceiveAd")) {

                                        if (args == null || args.length <= 1 ||
                                                !(args[1] instanceof ReceivedBannerInterface)) {
                                            return null;
                                        }

                                        ReceivedBannerInterface banner = (ReceivedBannerInterface) args[1];
                                        if (banner.getStatus() == BannerStatus.ERROR) {
                                            delegate.onFailedToReceiveAd(adClientView, String.valueOf(banner.getErrorCode()) + ": "
                                                    + banner.getErrorMessage());
                                        } else {
                                            delegate.onReceivedAd(adClientView, true);
                                        }
                                    }

                                    return null;
                                }
                            });

                    toasterBanner.addAdListener(listener);

                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.BannerStateListener");
                    // The toaster uses BannerStateListener rather than the alert variant, so only
                    // opening the landing page is forwarded, as a click; closing it and any other
                    // call are not.
                    BannerStateListener stateListener = (BannerStateListener) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    if (method.getName().equals("onWillOpenLandingPage")) {
                                        delegate.onClickedAd(adClientView);
                                    } else if (method.getName().equals("onWillCloseLandingPage")) {

                                    }

                                    return null;
                                }
                            });

                    toasterBanner.setBannerStateListener(stateListener);
                    toasterBanner.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(toasterBanner);
                } else {
                    final ToasterBanner toasterBanner = new ToasterBanner(activity,
                            activity.findViewById(android.R.id.content));
                    // One ClientBannerListener object serves as both the ad listener and the
                    // banner state listener.
                    ClientBannerListener clientSmaatoListener = new ClientBannerListener(adClientView);
                    toasterBanner.addAdListener(clientSmaatoListener);
                    toasterBanner.setBannerStateListener(clientSmaatoListener);
                    toasterBanner.getAdSettings().setPublisherId(publisherId);
                    toasterBanner.getAdSettings().setAdspaceId(adspaceId);
                    toasterBanner.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(toasterBanner);
                }

                return wrapper;
            }
        },
        VIDEO {
            @Override
            public InterstitialWrapper createAd(
                    final Activity activity,
                    final AbstractAdClientView adClientView,
                    int publisherId, int adspaceId, boolean isCustomDexLoaded) throws Exception {
                InterstitialWrapper wrapper;

                if (isCustomDexLoaded) {
                    // Reflective path: Video is built with its Activity constructor and receives a
                    // VASTAdListener proxy after its ids are set.
                    Class<?> clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.video.Video");
                    Constructor<?> constr = clas.getConstructor(Activity.class);
                    final Video video = (Video) constr.newInstance(activity);

                    video.getAdSettings().setPublisherId(publisherId);
                    video.getAdSettings().setAdspaceId(adspaceId);

                    clas = ClassLoaderHelper.getInstance().loadClass(activity, "com.smaato.soma.video.VASTAdListener");
                    VASTAdListener listener = (VASTAdListener) Proxy.newProxyInstance(
                            clas.getClassLoader(),
                            new Class<?>[] {clas},
                            new InvocationHandler() {

                                AbstractAdListener delegate = new AbstractAdListener(AdNetwork.SMAATO) {
                                };

                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    // Same mapping as the interstitial proxy; onWillClose and any
                                    // unmatched method return null without notifying the delegate.
                                    if (method.getName().equals("onReadyToShow")) {
                                        delegate.onReceivedAd(adClientView, true);
                                    } else if (method.getName().equals("onWillShow")) {
                                        delegate.onShowAdScreen(adClientView);
                                    } else if (method.getName().equals("onWillOpenLandingPage")) {
                                        delegate.onClickedAd(adClientView);
                                    } else if (method.getName().equals("onWillClose")) {

                                    } else if (method.getName().equals("onFailedToLoadAd")) {
                                        delegate.onFailedToLoadAd(adClientView);
                                    }

                                    return null;
                                }
                            });

                    video.setVastAdListener(listener);
                    video.asyncLoadNewBanner();
                    // As with INTERSTITIAL, the wrapper overrides show() to call Video.show() on
                    // the captured instance.
                    wrapper = new InterstitialWrapper(video) {
                        @Override
                        public void show() {
                            video.show();
                        }
                    };
                } else {
                    // Direct path: ClientVideoListener handles the VAST callbacks in place of the
                    // proxy.
                    final Video video = new Video(activity);
                    video.getAdSettings().setPublisherId(publisherId);
                    video.getAdSettings().setAdspaceId(adspaceId);
                    video.setVastAdListener(new ClientVideoListener(adClientView));
                    video.asyncLoadNewBanner();
                    wrapper = new InterstitialWrapper(video) {
                        @Override
                        public void show() {
                            video.show();
                        }
                    };
                }
                return wrapper;
            }
        };

        /**
         * Builds the ad for this format and starts loading it; isCustomDexLoaded selects the
         * reflective path, where class loading, constructor lookup or instantiation can throw, and
         * those exceptions propagate to the caller.
         */
        public abstract InterstitialWrapper createAd(
                final Activity activity,
                final AbstractAdClientView adClientView,
                int publisherId, int adspaceId, boolean isCustomDexLoaded) throws Exception;
    }

    /**
     * Instantiates a new smaato adapter.
     */
    public SmaatoAdapter(JSONObject json) throws JSONException {
        super();
        // Both ids are required and parsed as decimal ints; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException and construction fails.
        publisherId = Integer.parseInt(getRequiredValue(json, AdNetworkKey.PUBLISHER_ID));
        adspaceId = Integer.parseInt(getRequiredValue(json, AdNetworkKey.ADSPASE_ID));
        // The format name must match a SmaatoFormat constant exactly, such as TOASTER_BANNER; an
        // unknown name makes valueOf throw IllegalArgumentException, while an absent key falls
        // back to INTERSTITIAL.
        adFormat = SmaatoFormat.valueOf(getOptionalString(json,"SMAATO_INTERSTITIAL_TYPE", SmaatoFormat.INTERSTITIAL.name()));
    }
    protected static String getOptionalString(JSONObject json, String key, String defaultValue) throws JSONException {
        // Returns the string stored under key, or defaultValue when the key is absent.
        return json.optString(key, defaultValue);
    }

    /**
     * Gets background color needed for Smaato from view params.
     *
     * @param paramsMap the params map
     * @return the background color, opaque black if none is set
     */
    private static int getBackgroundColor(Map<ParamsType, Object> paramsMap) {
        // Starts as null so that a missing key or a failed lookup or cast all end in the fallback
        // below.
        Integer backgroundColor = null;
        try {
            backgroundColor = (Integer) paramsMap.get(ParamsType.VIEW_BACKGROUND);
        } catch (Exception e) {

        }
        // The fallback, opaque black, also applies when the value is not an
        // Integer or the map is null, since the resulting exception is caught above.
        return backgroundColor == null ? Color.BLACK : backgroundColor;
    }

    private static void reportCustomParams(BannerView smaatoBanner, Map<?, ?> customParamMap) {
        for (final Map.Entry<?, ?> entry : customParamMap.entrySet()) {
            new CrashReportTemplate<Void>() {
            }.execute();
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public AdViewWrapper loadAd(Context context,
                                AdType type,
                                AbstractAdClientView view, boolean dueToVisibilityChange) throws Exception {
        AdViewWrapper wrapper = null;
        // The map is filled here, before either branch reads it; repeated calls overwrite the same
        // five keys with the same values.
        dimensions.put(AdType.BANNER_320X50, AdDimension.DEFAULT);
        dimensions.put(AdType.BANNER_300X250, AdDimension.MEDIUMRECTANGLE);
        // 468x60 has no Smaato preset, so it maps to NOT_SET and the explicit size is applied
        // further down.
        dimensions.put(AdType.BANNER_468X60, AdDimension.NOT_SET);
        dimensions.put(AdType.BANNER_728X90, AdDimension.LEADERBOARD);
        dimensions.put(AdType.BANNER_120X600, AdDimension.SKYSCRAPER);
        // With the SDK in a separate dex, building the banner is left to createBannerView, which
        // relies on the map filled just above.
        if (isCustomDexLoaded) {
            wrapper = createBannerView(context, type, view, dueToVisibilityChange);
        } else {
			// Any AdType not among the five keys yields null here, so the method logs that the
			// format is unsupported and returns a null wrapper.
			final AdDimension adDimension = dimensions.get(type);
			if (adDimension == null) {
				AdLog.log("AdClientSDK", "Smaato doesn't support specified format.", null, true);
			} else {
				final BannerView banner = new BannerView(context);
				banner.getAdSettings().setAdDimension(adDimension);

				// For NOT_SET the banner's height and width come from the AdType itself; preset
				// dimensions leave sizing to Smaato.
				if (adDimension == AdDimension.NOT_SET) {
					banner.getAdSettings().setBannerHeight(type.getHeight());
					banner.getAdSettings().setBannerWidth(type.getWidth());
				}

				// The view is sized to the AdType's width and height and centered in a
				// RelativeLayout parent, whatever the dimension preset.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						type.getWidth(), type.getHeight());
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				banner.setLayoutParams(layoutParams);

				banner.getAdSettings().setPublisherId(publisherId);
				banner.getAdSettings().setAdspaceId(adspaceId);
				// Requests every Smaato ad type for this slot, paints the background from the view
				// params (opaque black by default) and disables auto reload.
				banner.getAdSettings().setAdType(com.smaato.soma.AdType.ALL);
				banner.setBackgroundColor(getBackgroundColor(view.getParamParser().getParams()));
				banner.setAutoReloadEnabled(false);
				reportCustomParams(banner, view.getParamParser().getCustomParams());

				// One ClientBannerListener handles both load results and landing-page state.
				final ClientBannerListener listener = new ClientBannerListener(view);
				banner.addAdListener(listener);
				banner.setBannerStateListener(listener);

				// Loading starts once every setting and listener is in place; the wrapper is
				// returned immediately while the ad loads.
				banner.asyncLoadNewBanner();

                // destroy() forwards to BannerView.destroy() so the host can release the banner
                // through the wrapper.
                wrapper = new AdViewWrapper(banner) {
                    @Override
                    public void destroy() {
                        if (banner != null) {
                            banner.destroy();
                        }
                    }
                };
            }
		}
        return wrapper;
    }

    /**
     * Creates the banner from the separately loaded Smaato classes.
     */
    public AdViewWrapper createBannerView(Context context,
                                          AdType type,
                                          final AbstractAdClientView view, boolean dueToVisibilityChange) throws Exception {
        // Reads the map filled by loadAd; on an adapter where loadAd has never run, the map is
        // empty, so every type is reported as unsupported and null is returned.
        final AdDimension adDimension = dimensions.get(type);
        AdViewWrapper wrapper;
        if (adDimension == null) {
            AdLog.log("AdClientSDK", "Smaato doesn't support specified format.", null, true);
            wrapper = null;
        } else {
            // Loads BannerView through ClassLoaderHelper and uses its Context constructor; the
            // settings that follow mirror the direct path in loadAd.
            Class<?> clas = ClassLoaderHelper.getInstance().loadClass(context, "com.smaato.soma.BannerView");
            Constructor<?> constr = clas.getConstructor(Context.class);
            final BannerView banner = (BannerView) constr.newInstance(context);
            banner.getAdSettings().setAdDimension(adDimension);

            if (adDimension == AdDimension.NOT_SET) {
                banner.getAdSettings().setBannerHeight(type.getHeight());
                banner.getAdSettings().setBannerWidth(type.getWidth());
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    type.getWidth(), type.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            banner.setLayoutParams(layoutParams);

            banner.getAdSettings().setPublisherId(publisherId);
            banner.getAdSettings().setAdspaceId(adspaceId);
            banner.getAdSettings().setAdType(com.smaato.soma.AdType.ALL);
            banner.setBackgroundColor(getBackgroundColor(view.getParamParser().getParams()));
            banner.setAutoReloadEnabled(false);
            reportCustomParams(banner, view.getParamParser().getCustomParams());

            // One delegate is shared by the ad listener proxy and the state listener proxy.
            final AbstractAdListener delegate = new AbstractAdListener(AdNetwork.SMAATO) {

            };

            Class<?> adListenerInterface = ClassLoaderHelper.getInstance()
                    .loadClass(context, "com.smaato.soma.AdListenerInterface");

            AdListenerInterface listener = (AdListenerInterface) Proxy.newProxyInstance(
                    adListenerInterface.getClassLoader(),
                    new Class<?>[] {adListenerInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Calls with fewer than two arguments, or whose second argument is not
                            // a ReceivedBannerInterface, are dropped; ERROR becomes a failure
                            // message of the form "code: message" and any other status a received
                            // ad.
                            if (method.getName().equals("onReceiveAd")) {

                                if (args == null || args.length <= 1 ||
                                        !(args[1] instanceof ReceivedBannerInterface)) {
                                    return null;
                                }

                                ReceivedBannerInterface receivedBannerInterface = (ReceivedBannerInterface) args[1];
                                if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                                    int errorCode = receivedBannerInterface.getErrorCode();
                                    String errorMessage = receivedBannerInterface.getErrorMessage();
                                    delegate.onFailedToReceiveAd(view, String.valueOf(errorCode) + ": " + errorMessage);
                                } else {
                                    delegate.onReceivedAd(view, true);
                                }
                            }

                            return null;
                        }
                    });

            banner.addAdListener(listener);

            Class<?> bannerStateListenerClass = ClassLoaderHelper.getInstance()
                    .loadClass(context, "com.smaato.soma.BannerStateListener");

            // Only onWillOpenLandingPage is forwarded, as a click; the close callback and other
            // methods return null.
            BannerStateListener stateListener = (BannerStateListener) Proxy.newProxyInstance(
                    bannerStateListenerClass.getClassLoader(), new Class<?>[] {bannerStateListenerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getName().equals("onWillOpenLandingPage")) {
                                delegate.onClickedAd(view);
                            } else if (method.getName().equals("onWillCloseLandingPage")) {

                            }

                            return null;
                        }
                    });

            banner.setBannerStateListener(stateListener);
            // Loading begins after both proxies are registered, and the wrapper's destroy()
            // releases the banner as in loadAd.
            banner.asyncLoadNewBanner();
            wrapper = new AdViewWrapper(banner){

                @Override
                public void destroy() {
                    if (banner != null) {
                        banner.destroy();
                    }
                }
            };
        }

        return wrapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InterstitialWrapper createFullscreenAd(final Context context,
                                                  AbstractAdClientView view) throws Exception {
        // The cast requires context to be an Activity, since every format's createAd takes one;
        // any other Context throws ClassCastException before an ad is built.
        return adFormat.createAd((Activity) context, view, publisherId, adspaceId, isCustomDexLoaded);
    }

}
