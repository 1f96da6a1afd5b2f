// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialAdDialog. Nothing is fetched or
// drawn: a dialog made before its SDK instance has an ad loads one, on the main thread, and tells
// its load listener the ad received when the instance has a key, failed otherwise; until then it is
// not ready to display. Show of a ready ad reports it displayed.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdLoadListener loadListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
        if (!sdk.isAdLoaded()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean loaded = sdk.loadAd();
                if (loadListener == null) {
                    return;
                }
                if (loaded) {
                    loadListener.adReceived(new AppLovinAd());
                } else {
                    loadListener.failedToReceiveAd();
                }
            });
        }
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return sdk.isAdLoaded();
    }

    public void show() {
        if (isAdReadyToDisplay() && displayListener != null) {
            displayListener.adDisplayed();
        }
    }
}
