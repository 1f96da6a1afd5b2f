// Stand-in for Flurry's com.flurry.android.ads.FlurryAdInterstitialListener.
package com.flurry.android.ads;

/**
 * Unlike Flurry's, these callbacks get no ad or error arguments.
 */
public interface FlurryAdInterstitialListener {

    void onFetched();

    void onError();

    void onClicked();

    void onDisplay();
}
