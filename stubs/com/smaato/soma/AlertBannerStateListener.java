// Stand-in for Smaato SOMA's com.smaato.soma.AlertBannerStateListener: the alert-style banner's
// display.
package com.smaato.soma;

public interface AlertBannerStateListener {

    void onWillShowBanner();

    void onWillLeaveActivity();

    void onWillCancelAlert();
}
