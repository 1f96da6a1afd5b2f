/*
 * Opens AccountActivity against the local AdServer and checks the banner in its ad frame. The
 * banner is expected to show the HTML house ad at its full 320dp width. It should start the JS
 * count service once, with the banner-show action. After the refresh interval a second ad request
 * follows, and neither request names a banner. Requests are read from AdServer.tracked() after the
 * count taken before the screen opened.
 */
package com.pribetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanvilor.music.R;
import com.lanvilor.music.activities.AccountActivity;
import com.lanvilor.music.ads.BannerView;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.jscount.JSCountService_;

import adserver.AdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsHandlerTest {

    @Test
    public void aScreenOfTheAppShowsTheBannerTheAdServerNamesInItsFrameCountsItOnceAndRequestsTheNextOneWithoutABanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdServer.start(Uri.parse(new Properties_(app).adsServerUrl().get()).getHost());
        // Only hits recorded after this count belong to this screen.
        int trackedBefore = AdServer.tracked().size();
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();

        // The banner is the first child of the layout's ad frame.
        BannerView banner = (BannerView) ((FrameLayout) screen.findViewById(R.id.adViewFrame)).getChildAt(0);
        // Idles the main looper until the banner reports a loaded ad or 5000 ms pass.
        for (long end = System.currentTimeMillis() + 5000; !banner.isAdLoaded() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ad server names its own network for the layout's placement: its HTML banner.
        WebView ad = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("House ad"));
        // The banner gets its whole 320dp width, not the width less the screen's padding.
        assertEquals(Math.round(320 * screen.getResources().getDisplayMetrics().density), banner.getWidth());
        List<String> counts = new ArrayList<>();
        // Drains every service start Robolectric recorded and keeps the actions sent to
        // JSCountService_; exactly one banner-show is expected.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(JSCountService_.class.getName())) {
                counts.add(started.getAction());
            }
        }
        assertEquals(Collections.singletonList("com.lanvilor.jscount.ACTION_JS_COUNT_BANNER_SHOW"), counts);

        // The layout's refresh interval brings the second request; like the first it names no banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        List<String> requests = new ArrayList<>();
        // Ad requests are recognised by data=AR. The list is rebuilt each round from hits after
        // trackedBefore, until two appear or 5000 ms pass.
        for (long end = System.currentTimeMillis() + 5000; requests.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            requests.clear();
            for (String hit : AdServer.tracked().subList(trackedBefore, AdServer.tracked().size())) {
                if (hit.contains("data=AR")) {
                    requests.add(hit);
                }
            }
        }
        assertEquals(2, requests.size());
        for (String request : requests) {
            // bid= followed directly by & means the request carries an empty banner id.
            assertTrue(request, request.matches("POST track.ad-stats.example/trackcnt/TRACKING_KEY_1/\\?data=AR[0-9A-F]{6}&bid=&.*"));
        }
    }
}
