// Stand-in for the SpotX SDK's ad settings: the channel, the app's domain and the ad kind.
package com.spotxchange.sdk.android;

public class SpotxAdSettings {

    final int channelId;
    final String appDomain;
    final String type;
    boolean autoPlay;

    public SpotxAdSettings(int channelId, String appDomain, String type) {
        this.channelId = channelId;
        this.appDomain = appDomain;
        this.type = type;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
