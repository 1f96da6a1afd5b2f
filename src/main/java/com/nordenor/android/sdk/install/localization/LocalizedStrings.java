/*
 * Holds the localized strings in a static map, which each construction reloads through
 * StringResourceParser for the current default locale; getString looks keys up in it and returns
 * null for unknown ones.
 */
package com.nordenor.android.sdk.install.localization;

import com.nordenor.android.sdk.util.AdLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class LocalizedStrings {
    private static String defaultLocale = "default";
    private static Map<String, String> strings = new HashMap<>();

    public LocalizedStrings() {
        try {
            // On a load failure the error is logged and the previous map, empty at first, stays in
            // use.
            strings = new StringResourceParser().loadStrings();
        } catch (IOException e) {
            AdLog.log(getClass().getSimpleName(), e.getMessage(), e, true);
        } catch (XmlPullParserException e) {
            AdLog.log(getClass().getSimpleName(), e.getMessage(), e, true);
        }
    }

    public String getString(String key) {
        return strings.get(key);
    }
}
