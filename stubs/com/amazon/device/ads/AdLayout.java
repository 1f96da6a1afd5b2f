// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdLayout: a plain banner view. No
// ad is fetched: loadAd answers on the main thread, loaded when an app key is registered, failed
// otherwise.
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View implements Ad {

    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        return AdRegistration.load(this, listener);
    }

    public void destroy() {
        listener = null;
    }
}
