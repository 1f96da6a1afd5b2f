// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdTargetingOptions. The stand-in
// serves no targeted ads, so the option is only kept.
package com.amazon.device.ads;

public class AdTargetingOptions {

    boolean geoLocation;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocation = enable;
        return this;
    }
}
