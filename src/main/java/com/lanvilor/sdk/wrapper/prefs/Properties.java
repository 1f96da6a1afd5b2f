/*
 * Read-only view of the settings that Properties_ stores under the same names: rating, update, ad,
 * analytics, ringtone, help, transfer-size, tip and counter values. Defaults are not declared
 * here; they live in Properties_.
 */
package com.lanvilor.sdk.wrapper.prefs;

public interface Properties {
    boolean ratingEnabled();
    long ratingHideDelay();
    long ratingFirstStartDelay();
    String updateFileUrl();
    String updateFileVersion();
    boolean updateForce();
    String testModePlaces();
    boolean testModeEnabled();
    /**
     * The capitalised names are kept as is because Properties_ uses the same strings,
     * AttemptsNumber and EnableSSL, as its stored keys.
     */
    int AttemptsNumber();
    boolean EnableSSL();
    boolean interstitialsEnabled();
    boolean bannersEnabled();
    int interstitialsFrequency();
    String interstitialsPlacements();
    String interstitialsFlows();
    int interstitialsDelay();
    String testBannerPlacementId();
    String testInterstitialPlacementId();
    String adsServerUrl();
    String adsInterstitialTestBannerId();
    String adsBannerTestBannerId();
    int interstitialSearchDownloadFrequency();
    int interstitialSearchDownloadDelay();
    String trackingId();
    boolean isSendEvent();
    boolean isSendException();
    boolean isSendScreen();
    /**
     * Declared as float to match Properties_.sampleRate, whose default is 100.0.
     */
    float sampleRate();
    String eventsFilter();
    String exceptionsFilter();
    boolean isRingtoneEnabled();
    String ringtoneCountry();
    String ringtoneSearchRequest();
    String helpCenterURL();
    long totalUploadingSize();
    long totalDownloadingSize();
    boolean tipsEnabled();
    long tipsUsageFrequency();
    long tipsUsageDelay();
    boolean jsCountEnabled();
    long jsCountFrequency();
    boolean jsCountBannerEnabled();
    boolean jsCountInterstitialEnabled();
}
