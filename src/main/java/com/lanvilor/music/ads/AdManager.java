package com.lanvilor.music.ads;

import java.util.HashMap;

/**
 * The app's custom targeting parameters for ad requests (ParamsType.CUSTOM).
 */
public class AdManager {

    /**
     * The app sets no custom targeting, so the map is empty.
     */
    public static HashMap<String, String> prepareCustomParams() {
        return new HashMap<>();
    }
}
