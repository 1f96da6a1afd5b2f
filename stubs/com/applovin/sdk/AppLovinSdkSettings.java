// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkSettings: the app's SDK settings (none are
// read by the stand-in).
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
