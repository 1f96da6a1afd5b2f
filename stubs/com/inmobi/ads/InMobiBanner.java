// Stand-in for InMobi's com.inmobi.ads.InMobiBanner: a plain banner view. No ad is fetched: load
// answers on the main thread, loaded when InMobiSdk was initialised with an account id and the
// placement id is positive, failed otherwise.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends View {

    public interface BannerAdListener {

        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, String reason);
    }

    private final long placementId;
    private final Map<String, String> extras = new HashMap<>();
    private BannerAdListener listener;
    private boolean autoRefresh = true;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras.putAll(extras);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!InMobiSdk.isInitialized()) {
                listener.onAdLoadFailed(this, "SDK not initialised");
            } else if (placementId <= 0) {
                listener.onAdLoadFailed(this, "Invalid placement id " + placementId);
            } else {
                listener.onAdLoadSucceeded(this);
            }
        });
    }
}
