// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdLoadListener.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd();
}
