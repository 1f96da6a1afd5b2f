// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdDisplayListener.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed();
}
