// Stand-in for Vungle's com.vungle.publisher.VunglePub, the video ad player. Nothing is fetched or
// played: playAd tells the event listeners, on the main thread, that the ad started when the player
// was initialised with an app id, or that no ad is available otherwise.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private String appId;
    private boolean paused;

    VunglePub() {
    }

    public boolean init(Context context, String appId) {
        this.appId = appId;
        return !TextUtils.isEmpty(appId);
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void playAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventListener listener : listeners) {
                if (TextUtils.isEmpty(appId)) {
                    listener.onAdUnavailable("Vungle not initialised with an app id");
                } else {
                    listener.onAdStart();
                }
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
