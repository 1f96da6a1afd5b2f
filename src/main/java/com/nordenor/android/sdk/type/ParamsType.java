package com.nordenor.android.sdk.type;

/**
 * Keys of the configuration map handed to an ad view.
 */
public enum ParamsType {
    KEY,
    ADTYPE,
    REFRESH_INTERVAL,
    AD_SERVER_URL,
    ADSERVING_FORCE_BANNER_ID,
    CUSTOM,
    TEXT_ALIGN,
    VIEW_BACKGROUND
}
