// Stand-in for AdMarvel's com.admarvel.android.ads.AdMarvelUtils: the SDK's set-up, the networks it
// mediates and the reasons an ad fails.
package com.admarvel.android.ads;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdMarvelUtils {

    public enum SDKAdNetwork {
        ADMARVEL
    }

    public enum ErrorReason {
        SITE_ID_OR_PARTNER_ID_NOT_PRESENT
    }

    static final Map<SDKAdNetwork, String> networks = new ConcurrentHashMap<>();

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> networkIds) {
        networks.putAll(networkIds);
    }
}
