/*
 * Copies the remote configuration of a single application setting into the Properties_ preference
 * store, then starts Google Analytics and announces the new configuration. put reads each key from
 * the setting's string map and parses it through the bool, toInt, toFloat and toLong helpers, or
 * through ConvertUtils.parseTimeDuration for durations, each with a fallback value. Then it writes
 * the result to the matching preference. The order matters: every preference is written first,
 * then GoogleAnalyticsUtils.initialize runs, and the ACTION_CONFIG_LOADED local broadcast is sent
 * last. A response holding anything other than exactly one setting is logged and changes nothing.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanvilor.sdk.models.Sdk4Settings;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.lanvilor.utils.ConvertUtils;

import java.util.Map;

/** Config properties accessor. */
public class PropertiesUtils {
    /**
     * Action of the local broadcast that put sends after all values are stored and analytics is
     * initialized; it is not sent when the response is rejected.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_CONFIG_LOADED = "ACTION_CONFIG_LOADED";

    /**
     * Keys looked up in the setting's properties map; for rating, RATING_ENABLED_V2 is read first
     * and RATING_ENABLED only when V2 is null or empty.
     */
    public static final String RATING_START_DELAY = "rate.start.delay";
    public static final String RATING_REMIND_DELAY = "rate.remind.delay";
    public static final String RATING_ENABLED = "ratingEnabled";
    public static final String RATING_ENABLED_V2 = "rate.enabled";
    public static final String UPDATE_FORCE = "android.update.force";
    public static final String UPDATE_VERSION = "android.update.version";
    public static final String UPDATE_URL = "android.update.file.url";
    public static final String ATTEMPTS_NUMBER = "AttemptsNumber";
    public static final String ENABLE_SSL = "EnableSSL";

    public static final String BANNERS_ENABLED = "ads.banner.enabled";
    public static final String INTERSTITIALS_ENABLED = "ads.interstitial.enabled";
    public static final String INTERSTITIALS_DELAY = "ads.interstitial.delay";
    public static final String INTERSTITIALS_FLOWS = "ads.interstitial.flows";
    public static final String INTERSTITIALS_PLACEMENTS = "ads.interstitial.placements";
    public static final String INTERSTITIALS_FREQUENCY = "ads.interstitial.frequency";
    public static final String INTERSTITIALS_SEARCH_DOWNLOAD_FREQUENCY =
            "ads.interstitial.download_search.frequency";
    public static final String INTERSTITIALS_SEARCH_DOWNLOAD_DELAY =
            "ads.interstitial.download_search.delay";

    public static final String TEST_MODE_ENABLED = "mode.test.enabled";
    public static final String TEST_MODE_PLACES = "mode.test.places";
    public static final String TEST_INTERSTITIAL_ID = "ads.interstitial.test.placementId";
    public static final String TEST_BANNER_ID = "ads.banner.test.placementId";

    public static final String ADS_SERVER_URL = "ads.epom.server.url";
    public static final String ADS_BANNER_TEST_BANNER_ID = "ads.banner.test.bannerId";
    public static final String ADS_INTERSTITIAL_TEST_BANNER_ID =
            "ads.interstitial.test.bannerId";

    public static final String RINGTONE_ENABLED = "ads.ringtone.enabled";
    public static final String RINGTONE_COUNTRY = "ads.ringtone.country";
    public static final String RINGTONE_SEARCH_REQUEST = "ads.ringtone.search";

    public static final String RINGTONE_COUNTRY_ALL = "all";

    public static final String HELP_CENTER_URL = "help.center.url";

    public static final String TIPS_ENABLED = "tips.enabled";
    public static final String TIPS_USAGE_FREQUENCY = "tips.usage.frequency";
    public static final String TIPS_USAGE_DELAY = "tips.usage.delay";

    public static final String GA_SAMPLE_RATE = "ga.sample.rate";
    public static final String GA_TRACKING_ID = "ga.tracking.id";
    public static final String GA_SEND_EVENT = "ga.send.event";
    public static final String GA_SEND_EXCEPTION = "ga.send.exception";
    public static final String GA_SEND_SCREEN = "ga.send.screen";
    public static final String GA_EVENTS_FILTER = "ga.events.filter";
    public static final String GA_ERRORS_FILTER = "ga.errors.filter";

    /**
     * Stores every known key of the only ApplicationSetting in the response. A missing key is
     * stored as null for plain strings, or as the helper's fallback for parsed values, so it
     * overwrites any earlier value. The exceptions are the ads server URL, ringtone country and
     * help center URL, which are written only when present.
     */
    public static void put(Context context, Sdk4Settings cloudSettings) {
        // Exactly one setting is required, so both an empty array and two or more settings fall to
        // the else branch, which leaves the preferences untouched and sends no broadcast.
        if (cloudSettings.applicationSettingsResponseList.length == 1) {
            Properties_ prefs = new Properties_(context);
            Sdk4Settings.ApplicationSetting settings = cloudSettings.applicationSettingsResponseList[0];

            Map<String, String> prop = settings.properties;
            {
                // The newer key wins; the legacy key is the fallback
                final boolean ratingEnabled =
                        bool(prop.get(RATING_ENABLED_V2), bool(prop.get(RATING_ENABLED), false));

                // Example: V2 absent and legacy "true" gives true; V2 "false" and legacy "true"
                // gives false, because a non-empty V2 is never overridden.
                prefs.ratingEnabled().put(ratingEnabled);
            }

            // An absent or unparsable delay becomes 0 through the one-argument toLong.
            final long ratingShowDelay = toLong(prop.get(RATING_START_DELAY));
            prefs.ratingFirstStartDelay().put(ratingShowDelay);

            final long ratingHideDelay = toLong(prop.get(RATING_REMIND_DELAY));
            prefs.ratingHideDelay().put(ratingHideDelay);

            // An absent flag is stored as false; only a value equal to "true", ignoring case,
            // turns it on.
            prefs.EnableSSL().put(bool(prop.get(ENABLE_SSL)));
            prefs.AttemptsNumber().put(toInt(prop.get(ATTEMPTS_NUMBER)));

            // app update
            String version = prop.get(UPDATE_VERSION);
            String url = prop.get(UPDATE_URL);
            boolean updateForce = bool(prop.get(UPDATE_FORCE));
            prefs.updateFileVersion().put(version);
            prefs.updateFileUrl().put(url);
            prefs.updateForce().put(updateForce);

            // test mode
            String testModePlaces = prop.get(TEST_MODE_PLACES);
            boolean testModeEnabled = bool(prop.get(TEST_MODE_ENABLED), false);
            String testInterstitialPlacementId = prop.get(TEST_INTERSTITIAL_ID);
            String testBannerPlacementId = prop.get(TEST_BANNER_ID);
            prefs.testModePlaces().put(testModePlaces);
            prefs.testModeEnabled().put(testModeEnabled);
            prefs.testInterstitialPlacementId().put(testInterstitialPlacementId);
            prefs.testBannerPlacementId().put(testBannerPlacementId);

            // ads
            boolean bannersEnabled = bool(prop.get(BANNERS_ENABLED), true);
            boolean interstitialsEnabled = bool(prop.get(INTERSTITIALS_ENABLED));
            int interstitialsDelay = toInt(prop.get(INTERSTITIALS_DELAY));
            String interstitialsFlows = prop.get(INTERSTITIALS_FLOWS);
            String interstitialsPlacements = prop.get(INTERSTITIALS_PLACEMENTS);
            int interstitialsFrequency = toInt(prop.get(INTERSTITIALS_FREQUENCY), 8);
            int interstitialSearchDownloadFreq = toInt(
                    prop.get(INTERSTITIALS_SEARCH_DOWNLOAD_FREQUENCY), 15);
            int interstitialSearchDownloadDelay = toInt(
                    prop.get(INTERSTITIALS_SEARCH_DOWNLOAD_DELAY), 2);

            prefs.bannersEnabled().put(bannersEnabled);
            prefs.interstitialsEnabled().put(interstitialsEnabled);
            prefs.interstitialsDelay().put(interstitialsDelay);
            prefs.interstitialsFlows().put(interstitialsFlows);
            prefs.interstitialsPlacements().put(interstitialsPlacements);
            prefs.interstitialsFrequency().put(interstitialsFrequency);
            prefs.interstitialSearchDownloadFrequency().put(interstitialSearchDownloadFreq);
            prefs.interstitialSearchDownloadDelay().put(interstitialSearchDownloadDelay);

            // containsKey, not an emptiness check, decides here, so a key present with an empty
            // value still overwrites the stored URL, while a missing key keeps the previous one.
            if (prop.containsKey(ADS_SERVER_URL)) {
                prefs.adsServerUrl().put(prop.get(ADS_SERVER_URL));
            }

            // google analytics
            String trackingId = prop.get(GA_TRACKING_ID);
            // The sample rate defaults to 100 when absent or unparsable, and each send flag
            // defaults to on, so analytics stays fully active unless the config turns it down.
            float sampleRate = toFloat(prop.get(GA_SAMPLE_RATE), 100f);
            boolean isSendEvent = bool(prop.get(GA_SEND_EVENT), true);
            boolean isSendException = bool(prop.get(GA_SEND_EXCEPTION), true);
            boolean isSendScreen = bool(prop.get(GA_SEND_SCREEN), true);
            String eventsFilter = prop.get(GA_EVENTS_FILTER);
            String errorsFilter = prop.get(GA_ERRORS_FILTER);

            prefs.trackingId().put(trackingId);
            prefs.sampleRate().put(sampleRate);
            prefs.isSendEvent().put(isSendEvent);
            prefs.isSendException().put(isSendException);
            prefs.isSendScreen().put(isSendScreen);
            prefs.eventsFilter().put(eventsFilter);
            prefs.exceptionsFilter().put(errorsFilter);

            // additional EPOM-related props
            String adsInterstitialTestBannerId = prop.get(ADS_INTERSTITIAL_TEST_BANNER_ID);
            String adsBannerTestBannerId = prop.get(ADS_BANNER_TEST_BANNER_ID);

            prefs.adsInterstitialTestBannerId().put(adsInterstitialTestBannerId);
            prefs.adsBannerTestBannerId().put(adsBannerTestBannerId);

            boolean ringtoneEnabled = bool(prop.get(RINGTONE_ENABLED), false);
            prefs.isRingtoneEnabled().put(ringtoneEnabled);

            // As with the ads server URL, an absent country keeps whatever was stored before.
            if (prop.containsKey(RINGTONE_COUNTRY)) {
                prefs.ringtoneCountry().put(prop.get(RINGTONE_COUNTRY));
            }

            String ringtoneSearchRequest = prop.get(RINGTONE_SEARCH_REQUEST);
            prefs.ringtoneSearchRequest().put(ringtoneSearchRequest);

            String helpCenterUrl = prop.get(HELP_CENTER_URL);
            // Unlike the keys above, an empty help center URL is also ignored, so only a non-empty
            // value replaces the stored one.
            if (!TextUtils.isEmpty(helpCenterUrl)) {
                prefs.helpCenterURL().put(prop.get(HELP_CENTER_URL));
            }

            boolean tipsEnabled = bool(prop.get(TIPS_ENABLED), false);
            prefs.tipsEnabled().put(tipsEnabled);

            // One day in milliseconds (86,400,000) is passed as parseTimeDuration's fallback
            // argument for both tips values.
            long usageFreq = ConvertUtils.parseTimeDuration(prop.get(TIPS_USAGE_FREQUENCY), DateUtils.DAY_IN_MILLIS);
            prefs.tipsUsageFrequency().put(usageFreq);

            long usageDelay = ConvertUtils.parseTimeDuration(prop.get(TIPS_USAGE_DELAY), DateUtils.DAY_IN_MILLIS);
            prefs.tipsUsageDelay().put(usageDelay);

            // JS counting
            boolean jsCountEnabled = bool(prop.get("jscount.active.enabled"), true);
            prefs.jsCountEnabled().put(jsCountEnabled);

            long jsCountFrequency = ConvertUtils.parseTimeDuration(prop.get("jscount.active.frequency"),
                    DateUtils.HOUR_IN_MILLIS);
            prefs.jsCountFrequency().put(jsCountFrequency);

            boolean jsCountBannerEnabled = bool(prop.get("jscount.banner.enabled"), false);
            prefs.jsCountBannerEnabled().put(jsCountBannerEnabled);

            boolean jsCountInterstitialEnabled = bool(prop.get("jscount.interstitial.enabled"),
                    false);
            prefs.jsCountInterstitialEnabled().put(jsCountInterstitialEnabled);

            // Forward settings to Google Analytics
            GoogleAnalyticsUtils.initialize(context);

            // Notify listeners
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(ACTION_CONFIG_LOADED));
        } else {
            Log.e("CloudSettingsStore", "Wrong settings size");
        }
    }

    /**
     * Shorthand that makes an absent or empty value false.
     */
    private static boolean bool(String value) {
        return bool(value, false);
    }

    /**
     * Null or empty input returns defaultValue. Otherwise the trimmed text is true only when it
     * equals "true" ignoring case, so "yes" or "1" gives false even when the default is true, and
     * a value of only spaces also gives false.
     */
    private static boolean bool(String value, boolean defaultValue) {
        try {
            return !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value.trim()) :
                    defaultValue;

        } catch (NumberFormatException e) {
            Log.e("CloudSettingsStore", "Wrong int value: " + value);
            return defaultValue;
        }
    }

    private static int toInt(String value) {
        return toInt(value, 0);
    }

    /**
     * Null or empty input returns defaultValue. " 12 " trims to 12. Values such as "12.5", "   "
     * or "3000000000" (beyond int range) make parseInt throw; the exception is logged and
     * defaultValue is returned.
     */
    private static int toInt(String value, int defaultValue) {
        try {
            return !TextUtils.isEmpty(value) ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            Log.e("CloudSettingsStore", "Wrong int value: " + value);
            return defaultValue;
        }
    }

    /**
     * Same pattern for floats; "1e2" parses to 100.0, while text that is not a number is logged
     * and gives defaultValue.
     */
    private static float toFloat(String value, float defaultValue) {
        try {
            return !TextUtils.isEmpty(value) ? Float.parseFloat(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            Log.e("CloudSettingsStore", "Wrong float value: " + value);
            return defaultValue;
        }
    }

    /**
     * Shorthand that makes an absent or bad value 0.
     */
    private static long toLong(String value) {
        return toLong(value, 0);
    }

    /**
     * Same pattern for longs; a value past the long range throws NumberFormatException and falls
     * back to defaultValue.
     */
    private static long toLong(String value, long defaultValue) {
        try {
            return !TextUtils.isEmpty(value) ? Long.parseLong(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            Log.e("CloudSettingsStore", "Wrong long value: " + value);
            return defaultValue;
        }
    }
}
