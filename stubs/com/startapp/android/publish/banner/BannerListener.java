// Stand-in for StartApp's com.startapp.android.publish.banner.BannerListener.
package com.startapp.android.publish.banner;

public interface BannerListener {

    void onReceiveAd();

    void onFailedToReceiveAd();

    void onClick();
}
