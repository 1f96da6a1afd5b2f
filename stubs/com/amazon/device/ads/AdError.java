// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdError: why an ad did not load.
package com.amazon.device.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
