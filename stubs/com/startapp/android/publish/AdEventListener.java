// Stand-in for StartApp's com.startapp.android.publish.AdEventListener: an ad's load result.
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd();

    void onFailedToReceiveAd();
}
