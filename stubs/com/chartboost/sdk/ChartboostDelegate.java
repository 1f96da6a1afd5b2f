// Stand-in for Chartboost's com.chartboost.sdk.ChartboostDelegate, made an interface so that a
// java.lang.reflect.Proxy can implement it: the interstitial's load, display and click, and whether
// the app lets an interstitial be requested or shown (yes, unless overridden).
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {

    default boolean shouldRequestInterstitial(String location) {
        return true;
    }

    default boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    void didDisplayInterstitial(String location);

    void didClickInterstitial(String location);
}
