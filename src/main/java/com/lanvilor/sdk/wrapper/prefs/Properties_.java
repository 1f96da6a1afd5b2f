/*
 * Reads and writes the settings declared in Properties in a private SharedPreferences file named
 * "Properties". Each getter returns a typed field bound to one key, with a default that applies
 * while the key is absent. edit() returns PropertiesEditor_, whose methods bind the same keys for
 * writing through one chained editor. Reader and editor share the same underlying
 * SharedPreferences, so values written through the editor are what the getters return. The key
 * strings are spelled out twice, once per side, and must stay identical to the Properties method
 * names.
 */
package com.lanvilor.sdk.wrapper.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Properties_
        extends SharedPreferencesHelper {

    public Properties_(Context context) {
        // MODE_PRIVATE limits the file to this app; every Properties_ built from any Context of
        // the app opens the same named file.
        super(context.getSharedPreferences("Properties", Context.MODE_PRIVATE));
    }

    public PropertiesEditor_ edit() {
        // Returns a new editor on each call; writes made on it stay pending until its chain is
        // applied, so discarding it loses them.
        return new PropertiesEditor_(getSharedPreferences());
    }

    public BooleanPrefField ratingEnabled() {
        // Reads false until a value is stored under this key.
        return booleanField("ratingEnabled", false);
    }

    public LongPrefField ratingHideDelay() {
        // Both rating delays read as 0L when nothing has been stored.
        return longField("ratingHideDelay", 0L);
    }

    public LongPrefField ratingFirstStartDelay() {
        return longField("ratingFirstStartDelay", 0L);
    }

    public BooleanPrefField EnableSSL() {
        // The key keeps its capital letter; renaming it here without the editor side would make
        // reads fall back to false.
        return booleanField("EnableSSL", false);
    }

    public IntPrefField AttemptsNumber() {
        // An int field; a value stored under this key as another type would not read back as an
        // int, so the editor and the reader must both use intField.
        return intField("AttemptsNumber", 0);
    }

    public StringPrefField testModePlaces() {
        // Empty-string default, so callers cannot tell an absent key from one stored as empty.
        return stringField("testModePlaces", "");
    }

    public BooleanPrefField testModeEnabled() {
        return booleanField("testModeEnabled", false);
    }

    public StringPrefField updateFileVersion() {
        // updateFileVersion and updateFileUrl both default to empty strings, so an absent update
        // entry reads as empty on both.
        return stringField("updateFileVersion", "");
    }

    public BooleanPrefField updateForce() {
        return booleanField("updateForce", false);
    }

    public StringPrefField updateFileUrl() {
        return stringField("updateFileUrl", "");
    }

    public BooleanPrefField interstitialsEnabled() {
        return booleanField("interstitialsEnabled", false);
    }

    public BooleanPrefField bannersEnabled() {
        // Unlike interstitialsEnabled, this defaults to true, so banners are on when the
        // preferences are empty until a false is stored.
        return booleanField("bannersEnabled", true);
    }

    public StringPrefField testInterstitialPlacementId() {
        return stringField("testInterstitialPlacementId", "");
    }

    public StringPrefField testBannerPlacementId() {
        return stringField("testBannerPlacementId", "");
    }

    public StringPrefField adsServerUrl() {
        // One of the few string keys with a non-empty default: a fixed ads server URL is returned
        // until another is stored.
        return stringField("adsServerUrl", "http://ads.example");
    }

    public StringPrefField adsInterstitialTestBannerId() {
        return stringField("adsInterstitialTestBannerId", "");
    }

    public StringPrefField adsBannerTestBannerId() {
        return stringField("adsBannerTestBannerId", "");
    }

    public IntPrefField interstitialsDelay() {
        // The three interstitial ints default to 0, and the two interstitial strings default to
        // empty.
        return intField("interstitialsDelay", 0);
    }

    public StringPrefField interstitialsFlows() {
        return stringField("interstitialsFlows", "");
    }

    public StringPrefField interstitialsPlacements() {
        return stringField("interstitialsPlacements", "");
    }

    public IntPrefField interstitialsFrequency() {
        return intField("interstitialsFrequency", 0);
    }

    public IntPrefField interstitialSearchDownloadFrequency() {
        // The search-download frequency and delay are keys separate from interstitialsFrequency
        // and interstitialsDelay, and they also default to 0.
        return intField("interstitialSearchDownloadFrequency", 0);
    }

    public IntPrefField interstitialSearchDownloadDelay() {
        return intField("interstitialSearchDownloadDelay", 0);
    }

    public StringPrefField trackingId() {
        return stringField("trackingId", "");
    }

    public FloatPrefField sampleRate() {
        // Float default 100.0F; the editor side must write it with floatField, since an int or
        // long under this key would not read as a float.
        return floatField("sampleRate", 100.0F);
    }

    public BooleanPrefField isSendEvent() {
        // All three isSend flags default to true, unlike most booleans here, which default to
        // false.
        return booleanField("isSendEvent", true);
    }

    public BooleanPrefField isSendException() {
        return booleanField("isSendException", true);
    }

    public BooleanPrefField isSendScreen() {
        return booleanField("isSendScreen", true);
    }

    public StringPrefField eventsFilter() {
        return stringField("eventsFilter", "");
    }

    public StringPrefField exceptionsFilter() {
        return stringField("exceptionsFilter", "");
    }

    public BooleanPrefField isRingtoneEnabled() {
        return booleanField("isRingtoneEnabled", false);
    }

    public StringPrefField ringtoneCountry() {
        // Defaults to "all" rather than to an empty string.
        return stringField("ringtoneCountry", "all");
    }

    public StringPrefField ringtoneSearchRequest() {
        return stringField("ringtoneSearchRequest", "");
    }

    public StringPrefField helpCenterURL() {
        // Non-empty default, returned until a different help center address is stored.
        return stringField("helpCenterURL", "http://m.help.example/web/helpCenter?mobApp");
    }

    public LongPrefField totalUploadingSize() {
        // Both totals are longs that default to 0L; they are stored values, not computed here.
        return longField("totalUploadingSize", 0L);
    }

    public LongPrefField totalDownloadingSize() {
        return longField("totalDownloadingSize", 0L);
    }

    public BooleanPrefField tipsEnabled() {
        return booleanField("tipsEnabled", false);
    }

    public LongPrefField tipsUsageFrequency() {
        // Both tip intervals default to 86400000L, which is 24 times jsCountFrequency's default of
        // 3600000L.
        return longField("tipsUsageFrequency", 86400000L);
    }

    public LongPrefField tipsUsageDelay() {
        return longField("tipsUsageDelay", 86400000L);
    }

    public BooleanPrefField jsCountEnabled() {
        // jsCountEnabled defaults to true, while its banner and interstitial sub-flags default to
        // false.
        return booleanField("jsCountEnabled", true);
    }

    public LongPrefField jsCountFrequency() {
        return longField("jsCountFrequency", 3600000L);
    }

    public BooleanPrefField jsCountBannerEnabled() {
        return booleanField("jsCountBannerEnabled", false);
    }

    public BooleanPrefField jsCountInterstitialEnabled() {
        return booleanField("jsCountInterstitialEnabled", false);
    }

    public static final class PropertiesEditor_
            extends EditorHelper<PropertiesEditor_> {

        /**
         * Package-private, so outside this package an editor can only be obtained through
         * Properties_.edit().
         */
        PropertiesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<PropertiesEditor_> ratingEnabled()
        {
            // Uses the same key as the reader's ratingEnabled; a typo here would write a key the
            // getter never reads.
            return booleanField("ratingEnabled");
        }

        public LongPrefEditorField<PropertiesEditor_> ratingHideDelay()
        {
            return longField("ratingHideDelay");
        }

        public LongPrefEditorField<PropertiesEditor_> ratingFirstStartDelay()
        {
            return longField("ratingFirstStartDelay");
        }

        public BooleanPrefEditorField<PropertiesEditor_> EnableSSL()
        {
            // The capitalised key must match Properties_.EnableSSL exactly.
            return booleanField("EnableSSL");
        }

        public IntPrefEditorField<PropertiesEditor_> AttemptsNumber()
        {
            // Written as an int to match the reader's intField.
            return intField("AttemptsNumber");
        }

        public StringPrefEditorField<PropertiesEditor_> testModePlaces()
        {
            return stringField("testModePlaces");
        }

        public BooleanPrefEditorField<PropertiesEditor_> testModeEnabled()
        {
            return booleanField("testModeEnabled");
        }

        public StringPrefEditorField<PropertiesEditor_> updateFileVersion()
        {
            return stringField("updateFileVersion");
        }

        public BooleanPrefEditorField<PropertiesEditor_> updateForce()
        {
            return booleanField("updateForce");
        }

        public StringPrefEditorField<PropertiesEditor_> updateFileUrl()
        {
            return stringField("updateFileUrl");
        }

        public BooleanPrefEditorField<PropertiesEditor_> interstitialsEnabled()
        {
            return booleanField("interstitialsEnabled");
        }

        public BooleanPrefEditorField<PropertiesEditor_> bannersEnabled() {
            return booleanField("bannersEnabled");
        }

        public StringPrefEditorField<PropertiesEditor_> testInterstitialPlacementId()
        {
            return stringField("testInterstitialPlacementId");
        }

        public StringPrefEditorField<PropertiesEditor_> testBannerPlacementId() {
            return stringField("testBannerPlacementId");
        }

        public StringPrefEditorField<PropertiesEditor_> adsServerUrl()
        {
            // A write here replaces the non-empty default the reader returns for adsServerUrl.
            return stringField("adsServerUrl");
        }

        public StringPrefEditorField<PropertiesEditor_> adsInterstitialTestBannerId() {
            return stringField("adsInterstitialTestBannerId");

        }

        public StringPrefEditorField<PropertiesEditor_> adsBannerTestBannerId()
        {
            return stringField("adsBannerTestBannerId");
        }

        public IntPrefEditorField<PropertiesEditor_> interstitialsDelay()
        {
            return intField("interstitialsDelay");
        }

        public StringPrefEditorField<PropertiesEditor_> interstitialsFlows()
        {
            return stringField("interstitialsFlows");
        }

        public StringPrefEditorField<PropertiesEditor_> interstitialsPlacements()
        {
            return stringField("interstitialsPlacements");
        }

        public IntPrefEditorField<PropertiesEditor_> interstitialsFrequency()
        {
            return intField("interstitialsFrequency");
        }

        public IntPrefEditorField<PropertiesEditor_> interstitialSearchDownloadFrequency() {
            return intField("interstitialSearchDownloadFrequency");
        }

        public IntPrefEditorField<PropertiesEditor_> interstitialSearchDownloadDelay() {
            return intField("interstitialSearchDownloadDelay");
        }

        public StringPrefEditorField<PropertiesEditor_> trackingId()
        {
            return stringField("trackingId");
        }

        public FloatPrefEditorField<PropertiesEditor_> sampleRate()
        {
            // Must stay floatField to match the reader's float type and its 100.0F default.
            return floatField("sampleRate");
        }

        public BooleanPrefEditorField<PropertiesEditor_> isSendEvent()
        {
            return booleanField("isSendEvent");
        }

        public BooleanPrefEditorField<PropertiesEditor_> isSendException()
        {
            return booleanField("isSendException");
        }

        public BooleanPrefEditorField<PropertiesEditor_> isSendScreen()
        {
            return booleanField("isSendScreen");
        }

        public StringPrefEditorField<PropertiesEditor_> eventsFilter()
        {
            return stringField("eventsFilter");
        }

        public StringPrefEditorField<PropertiesEditor_> exceptionsFilter()
        {
            return stringField("exceptionsFilter");
        }

        public BooleanPrefEditorField<PropertiesEditor_> isRingtoneEnabled() {
            return booleanField("isRingtoneEnabled");
        }

        public StringPrefEditorField<PropertiesEditor_> ringtoneCountry() {
            // Storing an empty string here makes the reader return empty instead of its "all"
            // default.
            return stringField("ringtoneCountry");
        }

        public StringPrefEditorField<PropertiesEditor_> ringtoneSearchRequest() {
            return stringField("ringtoneSearchRequest");
        }

        public StringPrefEditorField<PropertiesEditor_> helpCenterURL() {
            return stringField("helpCenterURL");
        }

        public LongPrefEditorField<PropertiesEditor_> totalUploadingSize()
        {
            // Long writers for the two size totals; the reader returns 0L until one is written.
            return longField("totalUploadingSize");
        }

        public LongPrefEditorField<PropertiesEditor_> totalDownloadingSize()
        {
            return longField("totalDownloadingSize");
        }

        public BooleanPrefEditorField<PropertiesEditor_> tipsEnabled() {
            return booleanField("tipsEnabled");
        }

        public LongPrefEditorField<PropertiesEditor_> tipsUsageFrequency()
        {
            // A write replaces the reader's 86400000L default.
            return longField("tipsUsageFrequency");
        }

        public LongPrefEditorField<PropertiesEditor_> tipsUsageDelay()
        {
            return longField("tipsUsageDelay");
        }

        public BooleanPrefEditorField<PropertiesEditor_> jsCountEnabled()
        {
            return booleanField("jsCountEnabled");
        }

        public LongPrefEditorField<PropertiesEditor_> jsCountFrequency()
        {
            // Once stored, this replaces the reader's 3600000L default.
            return longField("jsCountFrequency");
        }

        public BooleanPrefEditorField<PropertiesEditor_> jsCountBannerEnabled() {
            return booleanField("jsCountBannerEnabled");
        }

        public BooleanPrefEditorField<PropertiesEditor_> jsCountInterstitialEnabled() {
            // The last of the editor fields; each editor method pairs with a reader method of the
            // same name and type.
            return booleanField("jsCountInterstitialEnabled");
        }

    }

}
