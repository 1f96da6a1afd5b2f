package com.nordenor.android.sdk.view;

/**
 * A network's interstitial as the ad view holds it; the ad view calls show once the network reports
 * it loaded.
 */
public class InterstitialWrapper {

    /**
     * @param ad the network's ad object (or listener); the adapter's overrides keep their own
     *           reference to it
     */
    public InterstitialWrapper(Object ad) {
    }

    public void show() {
    }

    public void pause() {
        pauseAd();
    }

    public void resume() {
        resumeAd();
    }

    public void destroy() {
    }

    public void pauseAd() {
    }

    public void resumeAd() {
    }
}
