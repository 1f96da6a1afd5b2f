package com.google.android.gms.tagmanager;

import java.util.Map;

/**
 * Stand-in for Google Tag Manager's Container (Play Services, not served by Maven Central):
 * a container's values by key; a missing key gives "".
 */
public class Container {

    private final Map<String, String> values;

    Container(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
