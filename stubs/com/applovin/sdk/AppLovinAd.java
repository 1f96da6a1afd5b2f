// Stand-in for AppLovin's com.applovin.sdk.AppLovinAd: the ad that a load hands its listener.
package com.applovin.sdk;

public class AppLovinAd {
}
