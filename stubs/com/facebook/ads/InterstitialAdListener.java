// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener: the callbacks
// of an interstitial, the same as a banner's.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
}
