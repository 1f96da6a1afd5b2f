// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdProperties: what is known of a
// loaded ad (nothing, here).
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
