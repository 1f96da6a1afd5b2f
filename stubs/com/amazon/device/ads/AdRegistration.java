// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdRegistration: the app key, log
// and test settings that every later load uses.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AdRegistration {

    private static volatile String appKey;
    private static volatile boolean logging;
    private static volatile boolean testing;

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    /**
     * Answers a load of the ad on the main thread: loaded when an app key is registered, failed
     * otherwise. Returns whether it will load.
     */
    static boolean load(final Ad ad, final AdListener listener) {
        final String key = appKey;
        final boolean test = testing;
        if (logging) {
            Log.d("AmazonMobileAds", "load for app key " + key + (test ? " (test ad)" : ""));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(key)) {
                listener.onAdFailedToLoad(ad, new AdError("No app key registered"));
            } else {
                listener.onAdLoaded(ad, new AdProperties());
            }
        });
        return !TextUtils.isEmpty(key);
    }
}
