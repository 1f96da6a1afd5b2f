// Stand-in for MobFox's com.mobfox.sdk.bannerads.BannerListener: a banner's load result.
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {

    void onBannerLoaded(View banner);

    void onBannerError(View banner, Exception e);
}
