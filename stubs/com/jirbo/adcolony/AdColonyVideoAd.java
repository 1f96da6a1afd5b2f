// Stand-in for AdColony's com.jirbo.adcolony.AdColonyVideoAd: a video ad of the first configured
// zone. Nothing is played: show reports the ad started and finished when the zone is active, and a
// finished attempt with no fill otherwise.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {

    private AdColonyAdListener listener;

    public AdColonyVideoAd() {
        super(AdColony.firstZone());
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        noFill = !"active".equals(AdColony.statusForZone(zoneId));
        if (listener == null) {
            return;
        }
        if (!noFill) {
            listener.onAdColonyAdStarted(this);
        }
        listener.onAdColonyAdAttemptFinished(this);
    }
}
