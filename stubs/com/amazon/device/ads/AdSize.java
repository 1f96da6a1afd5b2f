// Stand-in for the Amazon Mobile Ads SDK's com.amazon.device.ads.AdSize: a banner size in dp, or
// SIZE_AUTO to fill the layout params the app sets.
package com.amazon.device.ads;

public class AdSize {

    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public static final AdSize SIZE_300x250 = new AdSize(300, 250);
    public static final AdSize SIZE_728x90 = new AdSize(728, 90);
    public static final AdSize SIZE_AUTO = new AdSize(0, 0);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
