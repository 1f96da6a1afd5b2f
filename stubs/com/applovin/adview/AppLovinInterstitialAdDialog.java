// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialAdDialog. Nothing is fetched or
// drawn: an ad is ready as soon as the SDK instance has a key (the app asks isAdReadyToDisplay right
// after creating the dialog), and show of a ready ad reports it displayed.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public boolean isAdReadyToDisplay() {
        return sdk.hasSdkKey();
    }

    public void show() {
        if (isAdReadyToDisplay() && displayListener != null) {
            displayListener.adDisplayed();
        }
    }
}
