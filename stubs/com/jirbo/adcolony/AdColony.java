// Stand-in for AdColony's com.jirbo.adcolony.AdColony. Nothing is fetched: configure with an app id
// makes each given zone "active" (a zone it was not given is "invalid", all zones are "off" without
// an app id); the availability listeners are told of each zone whose status changes.
package com.jirbo.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdColony {

    private static final Map<String, String> zoneStatus = new ConcurrentHashMap<>();
    private static final List<AdColonyAdAvailabilityListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile String firstZone;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        String status = TextUtils.isEmpty(appId) ? "off" : "active";
        firstZone = zoneIds.length > 0 ? zoneIds[0] : null;
        for (String zoneId : zoneIds) {
            if (TextUtils.isEmpty(zoneId)) {
                continue;
            }
            if (!status.equals(zoneStatus.put(zoneId, status))) {
                for (AdColonyAdAvailabilityListener listener : listeners) {
                    listener.onAdColonyAdAvailabilityChange("active".equals(status), zoneId);
                }
            }
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    public static String statusForZone(String zoneId) {
        String status = zoneId == null ? null : zoneStatus.get(zoneId);
        return status == null ? "invalid" : status;
    }

    static String firstZone() {
        return firstZone;
    }
}
