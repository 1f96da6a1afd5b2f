// Stand-in for AerServ's com.aerserv.sdk.AerServConfig: the placement an ad is for, whether it is
// preloaded, and who hears its events. Nothing is fetched: a load tells the listener, on the main
// thread, PRELOAD_READY (or AD_LOADED when not preloading) when the placement is set, AD_FAILED
// otherwise.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class AerServConfig {

    private final String placement;
    private boolean preload;
    private AerServEventListener listener;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    /** Loads the ad; returns whether it loads, so that a show can follow. */
    boolean load() {
        boolean loads = !TextUtils.isEmpty(placement);
        if (loads) {
            post(preload ? AerServEvent.PRELOAD_READY : AerServEvent.AD_LOADED, Collections.emptyList());
        } else {
            post(AerServEvent.AD_FAILED, Collections.singletonList("No placement"));
        }
        return loads;
    }

    void post(final AerServEvent event, final List<Object> args) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAerServEvent(event, args));
        }
    }
}
