// Stand-in for RevMob's com.revmob.RevMob, the session. Nothing is fetched: a session started with
// a media id tells its listener, on the main thread, that it started (or did not, without one);
// ads made with a placement id are then loaded (and a banner displayed) the same way, or not
// received without one.
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevMob {

    private static volatile RevMob session;

    private final String mediaId;
    private int timeoutSeconds = 30;

    private RevMob(String mediaId) {
        this.mediaId = mediaId;
    }

    public static RevMob session() {
        return session;
    }

    public static RevMob startWithListenerForWrapper(Activity activity, String mediaId, final RevMobAdsListener listener) {
        final RevMob revMob = new RevMob(mediaId);
        post(() -> {
            if (TextUtils.isEmpty(mediaId)) {
                listener.onRevMobSessionNotStarted("No media id");
            } else {
                session = revMob;
                listener.onRevMobSessionIsStarted();
            }
        });
        return revMob;
    }

    /**
     * The timeout is only stored in this stub, since no request is made, while RevMob applies it
     * to its ad requests.
     */
    public void setTimeoutInSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * The activity is ignored in this stub, while RevMob uses it to place the banner.
     */
    public RevMobBanner createBanner(Activity activity, final String placementId, final RevMobAdsListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onRevMobAdNotReceived("No placement id");
            } else {
                listener.onRevMobAdReceived();
                listener.onRevMobAdDisplayed();
            }
        });
        return new RevMobBanner(activity);
    }

    public RevMobFullscreen createFullscreen(Activity activity, final String placementId, final RevMobAdsListener listener) {
        final RevMobFullscreen fullscreen = new RevMobFullscreen(listener);
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onRevMobAdNotReceived("No placement id");
            } else {
                fullscreen.setLoaded();
                listener.onRevMobAdReceived();
            }
        });
        return fullscreen;
    }

    public RevMobFullscreen createVideo(Activity activity, final String placementId, final RevMobAdsListener listener) {
        final RevMobFullscreen video = new RevMobFullscreen(listener);
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onRevMobVideoNotCompletelyLoaded();
            } else {
                video.setLoaded();
                listener.onRevMobVideoLoaded();
            }
        });
        return video;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
