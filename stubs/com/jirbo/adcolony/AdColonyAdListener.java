// Stand-in for AdColony's com.jirbo.adcolony.AdColonyAdListener: a video ad's start and end.
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
