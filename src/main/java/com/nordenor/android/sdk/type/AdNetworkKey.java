package com.nordenor.android.sdk.type;

/**
 * Keys of a network's parameter object in the ad server's response; the key is the constant's name.
 */
public enum AdNetworkKey {
    ADSPASE_ID,
    AD_RETURN,
    AD_SPACE_NAME,
    AD_SPOT_ID,
    AD_UNIT_ID,
    API_KEY,
    APPLICATION_ID,
    APPNEXT_INTERSTITIAL_TYPE,
    APP_KEY,
    APP_SIGNATURE,
    CHANNEL_ID,
    DISPLAY_MANAGER,
    INVENTORY_HASH,
    MEDIA_ID,
    PARTNER_ID,
    PLACEMENT_ID,
    PUBLISHER_ID,
    REV_MOB_INTERSTITIAL_TYPE,
    SDK_KEY,
    SITE_ID,
    ZONE_ID;

    public String getKey() {
        return name();
    }
}
