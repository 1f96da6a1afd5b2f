// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdVideoPlaybackListener. The stand-in plays no
// video, so it has nothing to report.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
