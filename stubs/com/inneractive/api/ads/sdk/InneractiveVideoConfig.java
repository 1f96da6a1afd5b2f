// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveVideoConfig. The stand-in
// plays no video, so the bitrate is only kept.
package com.inneractive.api.ads.sdk;

public class InneractiveVideoConfig {

    int maxWifiBitrate;

    public void setMaxWifiBitrate(int maxWifiBitrate) {
        this.maxWifiBitrate = maxWifiBitrate;
    }
}
