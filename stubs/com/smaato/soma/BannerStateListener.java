// Stand-in for Smaato SOMA's com.smaato.soma.BannerStateListener: the landing page of a banner.
package com.smaato.soma;

public interface BannerStateListener {

    void onWillOpenLandingPage();

    void onWillCloseLandingPage();
}
