// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdk: one instance per SDK key, which keeps an
// ad ready once its first load has ended.
package com.applovin.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> instances = new ConcurrentHashMap<>();

    private final String sdkKey;
    private volatile boolean adLoaded;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return instances.computeIfAbsent(sdkKey == null ? "" : sdkKey, AppLovinSdk::new);
    }

    /** Whether the instance has a key to fetch ads with. */
    public boolean hasSdkKey() {
        return !TextUtils.isEmpty(sdkKey);
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Ends a load: with a key the instance has an ad from now on. */
    public boolean loadAd() {
        adLoaded = hasSdkKey();
        return adLoaded;
    }
}
