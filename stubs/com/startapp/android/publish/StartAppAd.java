// Stand-in for StartApp's com.startapp.android.publish.StartAppAd, the interstitial. Nothing is
// fetched or drawn: loadAd answers on the main thread, received when StartAppSDK was initialised
// with an app id, failed otherwise; showAd of a received ad reports it displayed.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd {

    public enum AdMode {
        AUTOMATIC
    }

    private boolean loaded;
    private boolean paused;

    public StartAppAd(Context context) {
    }

    public boolean loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = StartAppSDK.isInitialized();
            if (loaded) {
                listener.onReceiveAd();
            } else {
                listener.onFailedToReceiveAd();
            }
        });
        return true;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.adDisplayed();
        return true;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
