package com.nordenor.android.sdk.config;

import com.nordenor.android.sdk.managers.TrackingManager;
import com.nordenor.android.sdk.synchronization.TrackingConfig;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AdResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration holder.
 *
 */
public class AdResponseConfig {

    private JSONObject response;

    private TrackingManager trackingManager;
    private TrackingConfig trackingConfig = new TrackingConfig();

    private AdResponseParser adNetworkConfig;
    private int networkId;
    private String channel;

    private String placementKey;
    private String baseUrl;

    /**
     * Creates Ad response config.
     *
     * @param responseJSON the response json
     * @throws JSONException the exception during creating response instance
     */
    public AdResponseConfig(JSONObject responseJSON) throws JSONException {
        // Parsing runs first, so a response that fails to parse throws before any tracking manager
        // is created.
        parseResponse(responseJSON);
        setupTracking(responseJSON);
    }

    /**
     * Parses ad network cofig.
     *
     * @param response the json response
     * @throws JSONException the json exception
     */
    public void parseResponse(JSONObject response) throws JSONException {
        this.response = response;

        // The network id, placement key and serve domain all come from the parsed network
        // settings, so this call must succeed before they are read.
        adNetworkConfig = AdResponseParser.parse(response);
        networkId = adNetworkConfig.getNetworkSettings().getNetworkId();
        // CHANNEL is optional; when it is absent the channel stays null.
        channel = response.optString("CHANNEL", null);

        // Load the placement key and base url
        JSONObject requestObject = adNetworkConfig.getNetworkSettings().getParameters();
        // getString throws JSONException if PLACEMENT_KEY or SERVE_DOMAIN is missing, which makes
        // the constructor fail.
        placementKey = requestObject.getString("PLACEMENT_KEY");

        this.baseUrl = Util.getBaseUrl(requestObject.getString("SERVE_DOMAIN"), false);
    }

    /**
     * Creates the tracking manager if needed and loads the tracking config.
     *
     * @param response the response
     */
    public void setupTracking(JSONObject response) {
        // The manager is created once and reused on later calls. The tracking config is replaced
        // on every call.
        if (trackingManager == null) {
            trackingManager = new TrackingManager();
            AdLog.warn("AdClientSDK", "Tracking manager is not ready.", null);
        }

        trackingConfig = trackingManager.createTrackingConfig(response);
    }

    /**
     * Gets placement key.
     *
     * @return the placement key
     */
    public String getPlacementKey() {
        return placementKey;
    }

    /**
     * Gets base url.
     *
     * @return the base url
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Gets tracking config.
     *
     * @return the tracking config
     */
    public TrackingConfig getTrackingConfig() {
        return trackingConfig;
    }

    /**
     * Gets channel.
     *
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Checks if is Epom App.
     *
     * @param source the source to check
     *
     * @return the true or false
     */
    public static boolean isEpomApp(String source) {
        return "EPOM_APP".equals(source);
    }

}
