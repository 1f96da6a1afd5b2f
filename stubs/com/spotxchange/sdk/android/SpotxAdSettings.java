// Stand-in for SpotX's com.spotxchange.sdk.android.SpotxAdSettings: the channel, app domain and
// play type ("interstitial" etc.) of a video ad.
package com.spotxchange.sdk.android;

public class SpotxAdSettings {

    final int channelId;
    final String appDomain;
    final String playType;
    boolean autoPlay;

    public SpotxAdSettings(int channelId, String appDomain, String playType) {
        this.channelId = channelId;
        this.appDomain = appDomain;
        this.playType = playType;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
