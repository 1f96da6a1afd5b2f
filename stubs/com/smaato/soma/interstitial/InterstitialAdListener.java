// Stand-in for Smaato SOMA's com.smaato.soma.interstitial.InterstitialAdListener.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {

    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onFailedToLoadAd();
}
