/*
 * Model of application settings: a list of entries, each holding its properties as string key and
 * value pairs.
 */
package com.lanvilor.sdk.models;

import java.util.Map;

/**
 * JSON {"applicationSettingsResponseList": [{"properties": {"key": "value", ...}}, ...]}.
 */
public class Sdk4Settings extends Sdk4Object {
    public ApplicationSetting[] applicationSettingsResponseList;

    public static class ApplicationSetting extends Sdk4Object {
        public Map<String, String> properties;
    }
}
