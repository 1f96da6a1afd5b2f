// Part of the Smaato SOMA stand-in: the outcome of a load. No ad is fetched; a load succeeds when
// the settings name a publisher and an adspace, and fails with error 1 otherwise.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public class ReceivedBanner implements ReceivedBannerInterface {

    private final BannerStatus status;
    private final int errorCode;
    private final String errorMessage;

    private ReceivedBanner(BannerStatus status, int errorCode, String errorMessage) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static ReceivedBanner load(AdSettings settings) {
        if (settings.publisherId <= 0 || settings.adspaceId <= 0) {
            return new ReceivedBanner(BannerStatus.ERROR, 1, "No publisher or adspace id");
        }
        return new ReceivedBanner(BannerStatus.SUCCESS, 0, null);
    }

    @Override
    public BannerStatus getStatus() {
        return status;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
