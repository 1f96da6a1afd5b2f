// Stand-in for Google Play Services' com.google.android.gms.analytics.Tracker: instead of sending
// a hit to the analytics service it writes the hit, with the tracker's own fields, to the log
// under the tag "GAv4".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final Map<String, String> fields = new TreeMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(fields);
        sent.putAll(hit);
        Log.i("GAv4", sent.toString());
    }

    public synchronized void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void setSampleRate(double sampleRate) {
        fields.put("&sf", Double.toString(sampleRate));
    }

    /**
     * The stand-in watches no activities, so there is nothing to switch.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }
}
