// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveAdManager: the SDK's set-up.
// Ads load only after initialize.
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {

    static volatile boolean initialized;
    static volatile InneractiveGlobalConfig globalConfig;
    static volatile InneractiveVideoConfig videoConfig;

    /**
     * Ignores the context and only sets the flag.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static void initialize(Context context, InneractiveGlobalConfig config) {
        globalConfig = config;
        initialized = true;
    }

    public static void setVideoParams(InneractiveVideoConfig config) {
        videoConfig = config;
    }
}
