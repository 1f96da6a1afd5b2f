// Stand-in for Smaato SOMA's com.smaato.soma.AdListenerInterface: told the outcome of each banner
// load; sender is the banner that loaded.
package com.smaato.soma;

public interface AdListenerInterface {

    void onReceiveAd(Object sender, ReceivedBannerInterface banner);
}
