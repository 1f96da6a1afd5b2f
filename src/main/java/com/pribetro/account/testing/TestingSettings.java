/*
 * Preference screen for test settings that seeds the SOAP and REST endpoint URLs with Config's
 * defaults when they are missing or empty. Seeding happens before the XML preference screen is
 * built, so the stored values already exist when it loads.
 */
package com.pribetro.account.testing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanvilor.lib.account.R;
import com.pribetro.client.Config;

public class TestingSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Настройки для тестирования");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String soapUrl = sharedPrefs.getString("connection_url", null);
        // Only an absent or empty value is replaced; a URL the tester already entered stays.
        if (TextUtils.isEmpty(soapUrl)) {
            sharedPrefs.edit().putString("connection_url", Config.getSoapRootUrl(getBaseContext())).commit();
        }
        String restUrl = sharedPrefs.getString("rest_api_url", null);
        if (TextUtils.isEmpty(restUrl)) {
            sharedPrefs.edit().putString("rest_api_url", Config.getRestRootUrl(getBaseContext())).commit();
        }
        addPreferencesFromResource(R.xml.testing_settings);
    }
}
