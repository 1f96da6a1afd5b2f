// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.InterstitialAd. No ad is fetched
// or drawn: loadAd answers on the main thread, loaded when an app key is registered, failed
// otherwise; showAd tells whether a loaded ad was there to show.
package com.amazon.device.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        loaded = AdRegistration.load(this, listener);
        return true;
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
