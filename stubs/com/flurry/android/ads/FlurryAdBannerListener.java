// Stand-in for Flurry's com.flurry.android.ads.FlurryAdBannerListener.
package com.flurry.android.ads;

public interface FlurryAdBannerListener {

    void onFetched();

    void onError();

    void onClicked();
}
