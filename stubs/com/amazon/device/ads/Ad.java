// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.Ad: the banner or interstitial a
// listener is told about.
package com.amazon.device.ads;

public interface Ad {
}
