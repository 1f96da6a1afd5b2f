package com.pribetro.account.testing;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.pribetro.client.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The testing screen shows the connection and REST URLs, filling in the built-in ones. */
@RunWith(RobolectricTestRunner.class)
public class TestingSettingsTest {

    @Test
    public void emptyUrlsGetTheBuiltInOnesAndSetOnesStay() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("rest_api_url", "https://rest.test/v1").commit();

        TestingSettings activity = Robolectric.buildActivity(TestingSettings.class).setup().get();
        String soap = Config.getSoapRootUrl(activity);
        assertEquals(soap, prefs.getString("connection_url", null));
        assertEquals(soap, ((EditTextPreference) activity.findPreference("connection_url")).getText());
        assertEquals("https://rest.test/v1", ((EditTextPreference) activity.findPreference("rest_api_url")).getText());
    }
}
