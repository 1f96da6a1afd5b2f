/*
 * Header map that skips null values instead of storing them.
 */
package com.lanvilor.sdk.client;

import java.util.HashMap;

public class HttpHeaders extends HashMap<String, String> {
    @Override
    public String put(String key, String value) {
        return value == null ? null : super.put(key, value);
    }
}
