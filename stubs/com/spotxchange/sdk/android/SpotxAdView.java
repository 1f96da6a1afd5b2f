// Stand-in for the SpotX SDK's video ad view. No video is fetched or played: init reports the ad of
// a valid channel loaded (an error for any other), and with autoplay on the ad starts when the view
// is made visible.
package com.spotxchange.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class SpotxAdView extends FrameLayout {

    private final SpotxAdSettings settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpotxAdListener listener;
    private boolean loaded;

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
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = settings.channelId > 0;
                if (listener != null) {
                    if (loaded) {
                        listener.adLoaded();
                    } else {
                        listener.adError();
                    }
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && loaded && settings.autoPlay && listener != null) {
            listener.adStarted();
        }
    }
}
