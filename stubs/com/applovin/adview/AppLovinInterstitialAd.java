// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialAd.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    /**
     * The activity is ignored in this stub, unlike AppLovin, which shows the dialog over it.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog(sdk);
    }
}
