// Stand-in for AdIquity's com.adiquity.android.adlistener.AdIquityInAppAdListener: the outcome of
// each ad request, and clicks.
package com.adiquity.android.adlistener;

public interface AdIquityInAppAdListener {

    void adRequestCompleted();

    void adRequestCompletedNoAd();

    void adRequestFailed();

    void onAdClick();
}
