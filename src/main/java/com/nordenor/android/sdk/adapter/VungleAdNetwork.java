/*
 * Adapts the Vungle interstitial SDK to the adapter contract and keeps one parked VunglePub player
 * per application id. showAd takes a parked player or builds a fresh one, attaches a listener,
 * starts playback and returns a wrapper that forwards pause and resume to that player. The
 * dynamic-proxy listener turns Vungle callbacks into AdEventListener calls posted to the main
 * thread. When an ad ends or is unavailable, cachePlayer strips that player's listeners, pauses it
 * and parks it for the next showAd with the same id. The fields player and cachedPlayers are the
 * state shared between these steps.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.listeners.AdEventListener;
import com.nordenor.android.sdk.listeners.AdViewEventListener;
import com.nordenor.android.sdk.loader.ClassLoaderHelper;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleAdNetwork extends AdNetworkAdapter {
    // Players are kept per application id and reused once an ad has finished.
    public static ConcurrentMap<String, VunglePub> cachedPlayers = new ConcurrentHashMap<String, VunglePub>();
    /**
     * Filled on the first createVunglePub call and then reused by every instance.
     */
    private static Constructor<VunglePub> cachedConstructor;
    /**
     * Bound to the main looper, so every listener callback and every cachePlayer step is posted
     * there rather than run on the thread Vungle calls back on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String applicationId;
    /**
     * Player of the latest showAd call. The returned wrapper keeps the player it was made for, and
     * cachePlayer parks the player that was playing when it was called.
     */
    VunglePub player;

    public VungleAdNetwork(JSONObject jsonResponse) throws JSONException {
        // Used both as the cache key and as the id passed to init for a new player.
        applicationId = getParameter(jsonResponse, AdNetworkKey.APPLICATION_ID);
    }

    @Override
    public AdViewWrapper createBanner(final Context context, AdType adType, final AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
        // Only interstitials go through this adapter; asking for a banner always throws.
        throw new UnsupportedOperationException("Vungle does not support banners");
    }

    @Override
    public InterstitialWrapper showAd(final Context context, final AbstractAdClientView adClientView) throws ClassNotFoundException {
        // Stored in the field so that the proxy listener's later cachePlayer call knows which
        // player to park.
        player = obtainPlayer(context);
        // Replaces any listeners with a one-element array; useProxyListener, inherited from the
        // base adapter, chooses the reflective proxy over AdViewEventListener.
        player.setEventListeners(
                new EventListener[]{
                        useProxyListener ? createEventListener(context, adClientView) : new AdViewEventListener(adClientView, applicationId, player)});
        // Playback starts only after the listener is attached, so onAdStart is not missed.
        player.playAd();
        // Captured in a final local so the wrapper keeps controlling this player even after a
        // later showAd reassigns the field.
        final VunglePub shownPlayer = player;
        return new InterstitialWrapper(player) {
            @Override
            public void pause() {
                shownPlayer.onPause();
            }

            @Override
            public void resume() {
                shownPlayer.onResume();
            }
        };
    }

    // The Vungle listener interface is loaded at runtime, so it is implemented through a dynamic proxy.
    private com.vungle.publisher.EventListener createEventListener(Context context, final AbstractAdClientView adClientView) throws ClassNotFoundException {
        // The interface is loaded through ClassLoaderHelper, so the proxy implements the runtime
        // copy of it.
        Class vungleListenerClass = ClassLoaderHelper.getInstance().loadClass(context, "com.vungle.publisher.EventListener");
        return (com.vungle.publisher.EventListener) Proxy.newProxyInstance(vungleListenerClass.getClassLoader(),
                new Class[]{vungleListenerClass}, new InvocationHandler() {
                    // One AdEventListener tagged VUNGLE per proxy; all callbacks below go through
                    // it.
                    AdEventListener listener = new AdEventListener(AdNetwork.VUNGLE) {};

                    @Override
                    public Object invoke(Object proxy, Method method, final Object[] args) throws Throwable {
                        AdLog.log("AdClientSDK", "method.getName() = " + method.getName(), null);
                        // Stays null for every method except hashCode.
                        Integer result = null;
                        // For onAdEnd(true) the player is parked and onClickedAd is posted. For
                        // onAdEnd(false), or when no argument is passed, the player is only
                        // parked.
                        if (method.getName().equals("onAdEnd")) {
                            cachePlayer();
                            Boolean wasCallToActionClicked = false;
                            if (args != null && args.length > 0) {
                                wasCallToActionClicked = (Boolean) args[0];
                            }

                            if (wasCallToActionClicked) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onClickedAd(adClientView);
                                    }
                                });
                            }

                        } else if (method.getName().equals("onAdStart")) {
                            // The start of playback is reported as a received ad.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onReceivedAd(adClientView);
                                }
                            });
                        } else if (method.getName().equals("onAdUnavailable")) {
                            // The player is parked first, then the failure is posted with args[0]
                            // as the message, or null when there is no argument.
                            cachePlayer();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String errorMessage = null;
                                    if (args != null && args.length > 0) {
                                        errorMessage = (String) args[0];
                                    }

                                    listener.onFailedToReceiveAd(adClientView, errorMessage);
                                }
                            });
                        } else if (method.getName().equals("hashCode")) {
                            // Gives each proxy a stable identity hash, so it can serve as a key in
                            // hash-based collections.
                            result = System.identityHashCode(proxy);
                        }

                        return result;
                    }
                });
    }

    private VunglePub obtainPlayer(Context context) {
        // Removing the entry hands the parked player to this adapter alone. A second showAd for
        // the same id before it is parked again builds a new player.
        VunglePub player = cachedPlayers.remove(applicationId);
        if (player != null) {
            // Reverses the onPause done in cachePlayer.
            player.onResume();
        } else {
            player = createVunglePub();
            // The application context is passed, so the player does not hold on to the calling
            // activity.
            player.init(context.getApplicationContext(), applicationId);
        }

        return player;
    }

    // VunglePub's constructor is not public, so a fresh instance is created via reflection.
    private static VunglePub createVunglePub() {
        try {
            if (cachedConstructor == null) {
                // Looks up the no-argument constructor and makes it callable despite its access
                // level.
                cachedConstructor = VunglePub.class.getDeclaredConstructor();
                cachedConstructor.setAccessible(true);
            }
            return cachedConstructor.newInstance();

        } catch (NoSuchMethodException e) {
            // Every reflective failure is rethrown unchecked, so callers of obtainPlayer see no
            // checked exceptions.
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private void cachePlayer() {
        // Reads the field now, because the runnable runs later and a new showAd may have replaced
        // the field by then.
        final VunglePub finishedPlayer = player;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishedPlayer.clearEventListeners();
                finishedPlayer.onPause();
                // If a player for this id is already parked, that one is kept and this one is not
                // stored.
                cachedPlayers.putIfAbsent(applicationId, finishedPlayer);
            }
        });
    }
}
