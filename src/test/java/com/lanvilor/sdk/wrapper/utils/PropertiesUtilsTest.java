/*
 * Checks how PropertiesUtils.put turns server settings into stored preferences and a local
 * broadcast. A response with one settings entry is expected to be parsed into typed values and
 * announced once through LocalBroadcastManager. A later response with two entries is expected to
 * change nothing and announce nothing. The settings helper builds a response with a chosen number
 * of entries that all share one properties map.
 */
package com.lanvilor.sdk.wrapper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvilor.sdk.models.Sdk4Settings;
import com.lanvilor.sdk.wrapper.prefs.Properties_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PropertiesUtilsTest {

    private static Sdk4Settings settings(Map<String, String> properties, int entries) {
        Sdk4Settings settings = new Sdk4Settings();
        // Every entry points at the same map, so the entry count is the only thing that differs
        // between the two calls.
        settings.applicationSettingsResponseList = new Sdk4Settings.ApplicationSetting[entries];
        for (int i = 0; i < entries; i++) {
            settings.applicationSettingsResponseList[i] = new Sdk4Settings.ApplicationSetting();
            settings.applicationSettingsResponseList[i].properties = properties;
        }
        return settings;
    }

    @Test
    public void singleEntryIsStoredAndAnnounced() {
        Context context = RuntimeEnvironment.getApplication();
        final int[] announced = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                announced[0]++;
            }
        }, new IntentFilter(PropertiesUtils.ACTION_CONFIG_LOADED));
        Map<String, String> properties = new HashMap<>();
        properties.put("ads.banner.enabled", "false");
        properties.put("android.update.version", "2.0");
        properties.put("jscount.active.frequency", "2h");
        properties.put("tips.usage.delay", "soon");
        // These values exercise the parsing: an hour suffix, a non-numeric delay and a number
        // wrapped in spaces.
        properties.put("rate.start.delay", " 5000 ");

        PropertiesUtils.put(context, settings(properties, 1));
        shadowOf(Looper.getMainLooper()).idle();

        Properties_ prefs = new Properties_(context);
        assertFalse(prefs.bannersEnabled().get());
        assertEquals("2.0", prefs.updateFileVersion().get());
        // 2h is expected as 2 × 3600000 = 7200000 ms.
        assertEquals(7200000L, (long) prefs.jsCountFrequency().get());
        // soon is not a number, yet both the delay and the tips frequency, which was never sent,
        // are expected at 86400000 ms, one day.
        assertEquals(86400000L, (long) prefs.tipsUsageDelay().get());
        assertEquals(86400000L, (long) prefs.tipsUsageFrequency().get());
        // No jscount enable key was sent, and counting is still expected to be on.
        assertTrue(prefs.jsCountEnabled().get());
        // The surrounding spaces are expected to be dropped, giving 5000.
        assertEquals(5000L, (long) prefs.ratingFirstStartDelay().get());
        assertEquals(1, announced[0]);

        // The shared map is changed in place before a two-entry response is built from it; the
        // version staying 2.0 and the count staying 1 show that response is not applied.
        properties.put("android.update.version", "3.0");
        PropertiesUtils.put(context, settings(properties, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0", prefs.updateFileVersion().get());
        assertEquals(1, announced[0]);
    }
}
