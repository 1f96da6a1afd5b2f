package com.nordenor.android.sdk.util;

/**
 * Small helpers of the mediation layer.
 */
public final class Util {

    private Util() {
    }

    /**
     * Turns a host or URL into a base URL without a trailing slash; a bare host gets http:// or,
     * when secure, https://.
     */
    public static String getBaseUrl(String domain, boolean secure) {
        String url = domain.trim();
        if (!url.contains("://")) {
            url = (secure ? "https://" : "http://") + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Returns the value, or throws NullPointerException with the formatted message when it is null.
     */
    public static <T> T checkNotNull(T value, String format, Object... args) {
        if (value == null) {
            throw new NullPointerException(String.format(format, args));
        }
        return value;
    }
}
