// Stand-in for AdMarvel's com.admarvel.android.ads.AdMarvelView: a plain banner view. No ad is
// fetched: requestNewAd answers on the main thread, received when a partner and a site id are
// given, failed with SITE_ID_OR_PARTNER_ID_NOT_PRESENT otherwise.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View {

    public interface AdMarvelViewListener {

        void onReceiveAd(AdMarvelView adMarvelView);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onClickAd(AdMarvelView adMarvelView);
    }

    private AdMarvelViewListener listener;

    public AdMarvelView(Context context, AdSize adSize) {
        super(context);
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    /**
     * targetParams is ignored in this stub, while the real AdMarvel view sends these targeting
     * values with its ad request.
     */
    public void requestNewAd(Map<String, Object> targetParams, final String partnerId, final String siteId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(siteId)) {
                listener.onFailedToReceiveAd(this, 1, AdMarvelUtils.ErrorReason.SITE_ID_OR_PARTNER_ID_NOT_PRESENT);
            } else {
                listener.onReceiveAd(this);
            }
        });
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void destroy() {
        listener = null;
    }
}
