// Stand-in for StartApp's com.startapp.android.publish.banner.Banner: a plain banner view that
// loads itself when built. No ad is fetched: the listener is told on the main thread, received
// when StartAppSDK was initialised with an app id, failed otherwise.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.StartAppSDK;

public class Banner extends View {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StartAppSDK.isInitialized()) {
                listener.onReceiveAd();
            } else {
                listener.onFailedToReceiveAd();
            }
        });
    }
}
