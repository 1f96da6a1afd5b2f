package com.nordenor.android.sdk.type;

/**
 * The ad networks that report through the generic listeners; the value tags their log lines.
 */
public enum AdNetwork {
    ADCOLONY,
    ADIQUITY,
    ADMARVEL,
    AER_SERV,
    AMAZON,
    APPLOVIN,
    APPNEXT,
    CHARTBOOST,
    FACEBOOK,
    FLURRY,
    INNERACTIVE,
    MO_PUB,
    OGURY,
    REV_MOB,
    SMAATO,
    START_APP,
    VUNGLE
}
