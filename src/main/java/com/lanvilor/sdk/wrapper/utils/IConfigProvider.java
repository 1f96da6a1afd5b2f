package com.lanvilor.sdk.wrapper.utils;

/**
 * Settings the Api builds its ForsharedApi from. A null or empty base domain keeps the default.
 */
public interface IConfigProvider {

    String getConsumerKey();

    String getConsumerSecret();

    boolean isSslEnabled();

    boolean isGzipEnabled();

    String getBaseDomain();
}
