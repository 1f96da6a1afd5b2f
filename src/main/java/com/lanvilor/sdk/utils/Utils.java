package com.lanvilor.sdk.utils;

import android.os.Build;

import java.util.Arrays;

public class Utils {

    /**
     * DownloadManager of Android before 4.0 could not load over https.
     */
    public static boolean supportsHttpsStreaming() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hash of the values; arrays are hashed by their elements.
     */
    public static int hashCode(Object... values) {
        return Arrays.deepHashCode(values);
    }

    /**
     * Replaces the characters a web file name cannot hold (\ / : * ? " < > | and control
     * characters) with '_' and trims; null stays null.
     */
    public static String getValidWebName(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }
}
