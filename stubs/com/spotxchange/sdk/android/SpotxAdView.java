// Stand-in for SpotX's com.spotxchange.sdk.android.SpotxAdView: a plain view where the video would
// play. Nothing is fetched or played: init tells the listener, on the main thread, loaded when the
// settings have a positive channel id and an app domain, an error otherwise.
package com.spotxchange.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class SpotxAdView extends View {

    private final SpotxAdSettings settings;
    private SpotxAdListener listener;

    public SpotxAdView(Context context, SpotxAdSettings settings) {
        super(context);
        this.settings = settings;
    }

    public void setAdListener(SpotxAdListener listener) {
        this.listener = listener;
    }

    public void unsetAdListener() {
        listener = null;
    }

    public void init() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (settings.channelId > 0 && !TextUtils.isEmpty(settings.appDomain)) {
                listener.adLoaded();
            } else {
                listener.adError();
            }
        });
    }
}
