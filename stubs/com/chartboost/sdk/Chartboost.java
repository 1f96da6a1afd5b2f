// Stand-in for Chartboost's com.chartboost.sdk.Chartboost. Nothing is fetched or drawn: a session
// is started by startWithAppId with an app id and signature; cacheInterstitial then tells the
// delegate, on the main thread, that the location is cached (or SESSION_NOT_STARTED without a
// session), and showInterstitial of a cached location reports it displayed.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Chartboost {

    private static volatile boolean started;
    private static volatile ChartboostDelegate delegate;
    private static volatile boolean autoCache = true;
    private static volatile CBLogging.Level loggingLevel = CBLogging.Level.NONE;
    private static final Set<String> cached = new CopyOnWriteArraySet<>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
    }

    /**
     * The level is stored but never read in this stub, unlike Chartboost, where it sets how much
     * is logged.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /**
     * The flag is never read: after a show this stub caches nothing again, whereas Chartboost with
     * auto-caching on fetches the next ad itself.
     */
    public static void setAutoCacheAds(boolean autoCache) {
        Chartboost.autoCache = autoCache;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        cached.clear();
    }

    public static void cacheInterstitial(final String location) {
        final ChartboostDelegate d = delegate;
        if (d == null || !d.shouldRequestInterstitial(location)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                cached.add(location);
                d.didCacheInterstitial(location);
            } else {
                d.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            }
        });
    }

    public static void showInterstitial(String location) {
        ChartboostDelegate d = delegate;
        if (d == null) {
            return;
        }
        if (!cached.remove(location)) {
            d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (d.shouldDisplayInterstitial(location)) {
            d.didDisplayInterstitial(location);
        }
    }
}
