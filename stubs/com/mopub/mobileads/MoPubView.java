// Stand-in for MoPub's com.mopub.mobileads.MoPubView: a plain banner view. No ad is fetched: loadAd
// answers on the main thread, loaded when an ad unit id is set, MISSING_AD_UNIT_ID otherwise.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class MoPubView extends View {

    public interface BannerAdListener {

        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }

    private String adUnitId;
    private boolean autorefresh = true;
    private boolean testing;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    /**
     * The flag is only stored in this stub, so no banner is ever reloaded, while MoPub refreshes
     * the banner on an interval when this is enabled.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
