/*
 * Adapts the RevMob network to the SDK's banner and interstitial wrappers. When useReflection is
 * set, events arrive through a proxied RevMobAdsListener; otherwise typed listeners are used. On
 * the reflection path, the first request starts a RevMob session, and the ad object is created
 * later inside the proxy's onRevMobSessionIsStarted callback. Once a session exists, later
 * requests create the ad at once. The proxy reads the revMob, revMobListener and fullscreenAd
 * fields when callbacks arrive, so each new request overwrites the state left by the previous one.
 * RevMob callbacks are turned into AdEventListener events queued through the client view's
 * postRunnable.
 */
package com.nordenor.android.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nordenor.android.sdk.listeners.AdBannerListener;
import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.FullscreenListener;
import com.nordenor.android.sdk.listeners.VideoListener;
import com.nordenor.android.sdk.listeners.ViewListener;
import com.nordenor.android.sdk.loader.ClassLoaderManager;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class RevMobAdapter extends AdNetworkAdapter {

	/**
	 * Wraps the RevMob banner held in its banner field, which getView reads on each call.
	 * createBanner builds it with null and fills it later through setBanner, so getView returns
	 * null until RevMob has built the banner.
	 */
	public static class BannerWrapper extends AdViewWrapper {

		RevMobBanner banner;
		
		public BannerWrapper(RevMobBanner banner) {
			super(banner);
		}

		public void setBanner(RevMobBanner banner) {
			this.banner = banner;
		}
		
		public RevMobBanner getBanner(){
			return banner;
		}

		@Override
		public View getView() {
			return getBanner();
		}
		
	}

    private final String mediaId;
	private final String placementId;
	/**
	 * Picks between the createFullscreen/show pair and the createVideo/showVideo pair for every
	 * interstitial this adapter builds.
	 */
	private final InterstitialType interstitialType;

    private RevMob revMob;
	private RevMobAdsListener revMobListener = null;
	private RevMobFullscreen fullscreenAd;
	private ViewListener listener;

	public static enum InterstitialType {
		VIDEO, FULLSCREEN
	}

	public RevMobAdapter(JSONObject jsonResponse) throws JSONException {
		placementId = getString(jsonResponse, AdNetworkKey.PLACEMENT_ID);
		mediaId = getString(jsonResponse, AdNetworkKey.MEDIA_ID);
		// A missing key falls back to FULLSCREEN. Any other value must match a constant name
		// exactly, or valueOf throws IllegalArgumentException and construction fails; for example,
		// "VIDEO" works but "video" fails.
		interstitialType = InterstitialType.valueOf(jsonResponse.optString(
				AdNetworkKey.REV_MOB_INTERSTITIAL_TYPE.getKey(),
				InterstitialType.FULLSCREEN.name()));
	}

	@Override
	public AdViewWrapper createBanner(Context context, AdType adType,
			AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        BannerWrapper result = null;
        // Only the 320x50 and 728x90 sizes get a wrapper; every other AdType returns null.
        if (adType == AdType.BANNER_320X50 || adType == AdType.BANNER_728X90) {
            result = new BannerWrapper(null);
			if (useReflection) {
                try {
                    revMobListener = createRevMobListener(context, adClientView,
                            result);
				    
                } catch (Exception e) {
					throw e;
				}
                // With no session yet, the banner can't be made here. Starting the session with
                // the proxy listener leads to onRevMobSessionIsStarted, which calls setBanner on
                // this same wrapper.
                if (RevMob.session() == null) {
					revMob = RevMob.startWithListenerForWrapper((Activity) context,
					mediaId, revMobListener);
					revMob.setTimeoutInSeconds(3);
				} else {
					// An existing session lets the banner be created right away and stored in the
					// wrapper before it is returned.
					revMob = RevMob.session();
					result.setBanner(revMob.createBanner((Activity) context,
					placementId, revMobListener));
					
				}
				
			} else {
				// Without reflection, no banner is created here; the AdBannerListener receives the
				// placement id, media id and the empty wrapper instead.
				revMobListener = new AdBannerListener(adClientView, context,
						placementId, mediaId,
						result);
			}
		}

        return result;

	}

	@Override
	public InterstitialWrapper createInterstitial(Context context, AbstractAdClientView adClientView)	throws IOException, ClassNotFoundException {
		InterstitialWrapper interstitialWrapper;
		if (useReflection) {
			interstitialWrapper = createInterstitialView(context, adClientView);
		} else {
			switch (interstitialType) {
			case FULLSCREEN:
				listener = new FullscreenListener(adClientView, context, placementId, mediaId);
				break;
			case VIDEO:
				listener = new VideoListener(adClientView, context, placementId, mediaId);
				break;
			}
			// show only reports onShown to the typed listener picked by the switch above, read
			// from the listener field when show runs.
			interstitialWrapper = new InterstitialWrapper(listener) {

				@Override
				public void show() {
					RevMobAdapter.this.listener.onShown();
				}
			};
		}
		return interstitialWrapper;
	}

	public InterstitialWrapper createInterstitialView(Context context, AbstractAdClientView adClientView)throws IOException, ClassNotFoundException {

		try {
			// A null banner wrapper is passed because the proxy only touches the wrapper when the
			// client view is not an interstitial.
			revMobListener = createRevMobListener(context, adClientView, null);
		}
        catch (Exception e) { 
			throw e; 
		}

        if (RevMob.session() == null) {
			revMob = RevMob.startWithListenerForWrapper(
					(Activity) context, mediaId, revMobListener);
			revMob.setTimeoutInSeconds(3);
		} else {
			revMob = RevMob.session();
			switch (interstitialType) {
			case FULLSCREEN:
				fullscreenAd = revMob.createFullscreen(
						(Activity) context, placementId, revMobListener);
				break;
			case VIDEO:
				fullscreenAd = revMob.createVideo((Activity) context, placementId,
						revMobListener);
				break;

			}
		}

		// fullscreenAd is read when show runs rather than now, so an ad created later by the
		// session callback can still be shown. If no ad exists yet, show does nothing.
		return new InterstitialWrapper(fullscreenAd) {

            private final AdEventListener listener = new AdEventListener(
					AdNetwork.REV_MOB) {
			};

            @Override
			public void show() {
				if (fullscreenAd != null) {
					switch (interstitialType) {
					case FULLSCREEN:
						fullscreenAd.show();
						break;
					case VIDEO:
						fullscreenAd.showVideo();
						break;
					}

					// For interstitials, the displayed event is raised here after showing, because
					// the proxy ignores onRevMobAdDisplayed for interstitial views.
					adClientView.postRunnable(new Runnable() {

						public void run() {
							listener.onAdDisplayed(adClientView);
						}
					});
				}
			}
		};

	}

	/**
	 * Builds the RevMobAdsListener whose handler dispatches on the callback method's name. Names
	 * it does not match are ignored, and every call returns null.
	 */
	private RevMobAdsListener createRevMobListener(final Context context, final AbstractAdClientView adClientView, final BannerWrapper viewWrapper)
			throws ClassNotFoundException, IOException {

		Class nativeRevMobAdsListener = ClassLoaderManager.getInstance().loadClass(context,"com.revmob.RevMobAdsListener");

		InvocationHandler invocationHandlerPostClass = new InvocationHandler() {

			private final AdEventListener listener = new AdEventListener(
					AdNetwork.REV_MOB) {
			};

			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
					throws Throwable {
				if (method.getName().equals("onRevMobSessionIsStarted")) {
					AdLog.log("AdClientSDK", "onRevMobSessionIsStarted", null);
					if (!adClientView.isInterstitial()) {
						// Reads the revMob and revMobListener fields at callback time, so it uses
						// whatever the most recent request on this adapter stored there.
						viewWrapper.setBanner(revMob.createBanner((Activity) context, placementId,revMobListener));
					} else {
						switch (interstitialType) {
						case FULLSCREEN:
							fullscreenAd = revMob
									.createFullscreen(
											(Activity) context,
											placementId, revMobListener);
							break;
						case VIDEO:
							fullscreenAd = revMob.createVideo(
									(Activity) context, placementId,
									revMobListener);
							break;

						}
					}
				} else if (method.getName().equals("onRevMobSessionNotStarted")) {
					// A callback with no arguments reports an empty failure message.
					final String message = args.length > 0 ? (String) args[0] : "";
					AdLog.log("AdClientSDK", "onRevMobSessionNotStarted: " + message, null);
					adClientView.postRunnable(new Runnable() {

						public void run() {
							listener.onAdFailed(adClientView, message);
						}
					});
				} else if (method.getName().equals("onRevMobAdReceived")) {
					AdLog.log("AdClientSDK", "onRevMobAdReceived", null);
					// Only interstitials get a loaded event from this callback; banners are
					// reported through onRevMobAdDisplayed instead.
					if (adClientView.isInterstitial()) {
						adClientView.postRunnable(new Runnable() {
							@Override
							public void run() {

								listener.onAdLoaded(adClientView, true);
							}
						});
					}
				} else if (method.getName().equals("onRevMobAdNotReceived")) {
					AdLog.log("AdClientSDK", "onRevMobAdNotReceived", null);
					final String message = args.length > 0 ? (String) args[0] : "";
					adClientView.postRunnable(new Runnable() {

						public void run() {
							listener.onAdFailed(adClientView, message);
						}
					});
				} else if (method.getName().equals("onRevMobAdClicked")) {
					AdLog.log("AdClientSDK", "onRevMobAdClicked", null);
					adClientView.postRunnable(new Runnable() {

						public void run() {
							listener.onAdClicked(adClientView);
						}
					});
				} else if (method.getName().equals("onRevMobAdDisplayed")) {
					AdLog.log("AdClientSDK", "onRevMobAdDisplayed", null);
					// Banners take their displayed event from this callback, while interstitials
					// get theirs from the wrapper's show, so each view reports display once.
					if (!adClientView.isInterstitial()) {
						adClientView.postRunnable(new Runnable() {

							public void run() {

								listener.onAdDisplayed(adClientView);
							}
						});
					}
				} else if (method.getName().equals("onRevMobAdDismissed")) {
					// Dismissal is only logged; no listener event is sent.
					AdLog.log("AdClientSDK", "onRevMobAdDismissed", null);
				}
                else if (method.getName().equals("onRevMobVideoLoaded")) {
                    AdLog.log("AdClientSDK", "onRevMobVideoLoaded", null);
                    adClientView.postRunnable(new Runnable() {

                        public void run() {

                            listener.onAdLoaded(adClientView, true);
                        }
                    });
                }
                else if (method.getName().equals("onRevMobVideoNotCompletelyLoaded")) {
                    AdLog.log("AdClientSDK", "onRevMobVideoNotCompletelyLoaded", null);
                    adClientView.postRunnable(new Runnable() {

                        public void run() {

                            // Unlike the other failure branches, this one passes no message.
                            listener.onAdFailed(adClientView);
                        }
                    });
                }
				return null;
			}
		};

		// Builds a runtime proxy that implements the dynamically loaded listener interface
		return (RevMobAdsListener) com.a.a.d.a
				.a(nativeRevMobAdsListener)
				.a(context.getDir("dx", Context.MODE_PRIVATE))
				.a(invocationHandlerPostClass)
				.a(context);
	}
}
