/*
 * Checks that StatisticTracker posts each statistic to the local AdServer under its network's
 * tracking key. An ad error with a message goes under the tracker's own key. A click sent after
 * setAlternateNetwork(true) goes under the other key. Sending is asynchronous, so the test polls
 * AdServer.tracked() until both hits appear.
 */
package com.nordenor.android.sdk.statistics;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.lanvilor.sdk.wrapper.prefs.Properties_;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticTrackerTest {

    @Test
    public void aStatisticIsPostedToTheTrackingHostOfItsNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdServer.start(Uri.parse(new Properties_(app).adsServerUrl().get()).getHost());
        StatisticTracker tracker = new StatisticTracker();
        tracker.setBannerId("7007");
        tracker.setPlacementId("YOUR_LOGIN_PLACEMENT_ID");
        tracker.sendStatisticWithMessage(app, StatisticType.STATISTIC_EVENT_AD_ERROR, "timeout");
        tracker.setAlternateNetwork(true);
        tracker.sendStatistic(app, StatisticType.STATISTIC_EVENT_AD_CLICK);

        // Expected own-network hit: a data value of AE plus six hex digits, the banner id, v=2.2,
        // any device id, and the message joined with plus signs.
        String own = "POST track.ad-stats.example/trackcnt/TRACKING_KEY_1/\\?data=AE[0-9A-F]{6}&bid=7007&v=2.2&did=.*&ex=AD\\+Error\\.\\.\\+timeout";
        String alternate = "POST track.ad-stats.example/trackcnt/TRACKING_KEY_2/\\?data=AC[0-9A-F]{6}&bid=7007&v=2.2&did=[^&]*";
        boolean[] seen = new boolean[2];
        // Polls every 20 ms for up to 5000 ms; seen only accumulates, so each pattern has to match
        // just once.
        for (long end = System.currentTimeMillis() + 5000; !(seen[0] && seen[1]) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (String hit : AdServer.tracked()) {
                seen[0] |= hit.matches(own);
                seen[1] |= hit.matches(alternate);
            }
        }
        // On failure, the message lists every tracked hit.
        assertTrue(AdServer.tracked().toString(), seen[0] && seen[1]);
    }
}
