// Stand-in for Smaato SOMA's com.smaato.soma.AdSettings: the publisher, adspace, size and type an
// ad is requested for.
package com.smaato.soma;

public class AdSettings {

    int publisherId;
    int adspaceId;
    AdDimension adDimension = AdDimension.DEFAULT;
    int bannerWidth;
    int bannerHeight;
    AdType adType = AdType.ALL;

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(int adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }
}
