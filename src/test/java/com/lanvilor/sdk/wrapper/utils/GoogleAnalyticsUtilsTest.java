/*
 * Checks that analytics events are sent unless they match the stored filter. The tracking id and
 * one filter entry are written to preferences before initialize. Two events are then sent, and the
 * hits logged under the GAv4 tag are read back from Robolectric's ShadowLog.
 */
package com.lanvilor.sdk.wrapper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvilor.sdk.wrapper.prefs.Properties_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsUtilsTest {

    @Test
    public void eventsReachTheTrackerUnlessFiltered() {
        Context context = RuntimeEnvironment.getApplication();
        new Properties_(context).edit().trackingId().put("UA-1-1").eventsFilter().put("Account=Login - Email").apply();
        GoogleAnalyticsUtils.initialize(context);

        // The resulting hit is expected to carry the first argument as cd, the second as ea and
        // the third as el, with ec fixed at Event.
        GoogleAnalyticsUtils.eventAction("Welcome", "Account", "Login - Google");
        // This call matches the filter entry Account=Login - Email, so it should produce no hit,
        // leaving exactly one logged hit.
        GoogleAnalyticsUtils.eventAction("Account", "Login - Email");

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertEquals(1, hits.size());
        String hit = hits.get(0).msg;
        assertTrue(hit, hit.contains("&cd=Welcome") && hit.contains("&ea=Account")
                && hit.contains("&ec=Event") && hit.contains("&el=Login - Google") && hit.contains("&tid=UA-1-1"));
    }
}
