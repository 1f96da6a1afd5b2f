// Stand-in for Smaato SOMA's com.smaato.soma.ReceivedBannerInterface: the outcome of a banner load.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {

    BannerStatus getStatus();

    int getErrorCode();

    String getErrorMessage();
}
