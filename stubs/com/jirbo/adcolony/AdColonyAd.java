// Stand-in for AdColony's com.jirbo.adcolony.AdColonyAd: an ad of a zone, and whether the zone had
// none to play.
package com.jirbo.adcolony;

public class AdColonyAd {

    final String zoneId;
    boolean noFill;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean noFill() {
        return noFill;
    }
}
