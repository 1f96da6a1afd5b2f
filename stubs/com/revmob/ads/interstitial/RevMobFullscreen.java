// Stand-in for RevMob's com.revmob.ads.interstitial.RevMobFullscreen, a full-screen ad or video.
// Nothing is drawn: show and showVideo of a loaded ad report it displayed.
package com.revmob.ads.interstitial;

import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {

    private final RevMobAdsListener listener;
    private boolean loaded;

    public RevMobFullscreen(RevMobAdsListener listener) {
        this.listener = listener;
    }

    /** Marks the ad loaded, so that a show displays it. */
    public void setLoaded() {
        loaded = true;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRevMobAdDisplayed();
        }
    }

    public void showVideo() {
        show();
    }
}
