package com.nordenor.android.sdk.managers;

import com.nordenor.android.sdk.synchronization.TrackingConfig;

import org.json.JSONObject;

/**
 * Makes the tracking configuration of a second-level network's response.
 */
public class TrackingManager {

    public TrackingConfig createTrackingConfig(JSONObject response) {
        return new TrackingConfig();
    }
}
