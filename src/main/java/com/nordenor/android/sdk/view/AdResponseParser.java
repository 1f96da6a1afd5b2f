/*
 * Turns one JSON entry of the ad server's chain into an immutable NetworkSettings pair of network
 * id and parameter object, which callers read through getNetworkSettings; the private constructor
 * leaves parse as the only way in.
 */
package com.nordenor.android.sdk.view;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one entry of the ad server's response chain: the network's id and its parameter object.
 */
public class AdResponseParser {

    private final NetworkSettings networkSettings;

    private AdResponseParser(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    /**
     * NETWORK_ID is read with optInt, so a missing or non-numeric value becomes 0, while a missing
     * or non-object PARAMETERS throws JSONException; the parameters object is the one held inside
     * the entry, not a copy.
     */
    public static AdResponseParser parse(JSONObject entry) throws JSONException {
        return new AdResponseParser(new NetworkSettings(entry.optInt("NETWORK_ID"), entry.getJSONObject("PARAMETERS")));
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public static class NetworkSettings {
        private final int networkId;
        private final JSONObject parameters;

        NetworkSettings(int networkId, JSONObject parameters) {
            this.networkId = networkId;
            this.parameters = parameters;
        }

        public int getNetworkId() {
            return networkId;
        }

        public JSONObject getParameters() {
            return parameters;
        }
    }
}
