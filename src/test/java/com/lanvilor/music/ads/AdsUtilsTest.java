/*
 * Drives the app's interstitial ads against the ad server in a Robolectric activity and checks
 * where each ad ends up. setUp points the server at the host of the configured ads URL, turns
 * interstitials on for the login and resume flows, and reloads the placements from those
 * properties, so every test starts from the same placement table. A test that changes a property
 * must call updatePlacements again. A plain activity whose content is an empty LinearLayout is the
 * screen the ads are shown from. Tests read the layout's child count and the activity's started
 * intents to see what was requested.
 */
package com.lanvilor.music.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.nordenor.android.sdk.AdClientSdkActivity;
import com.nordenor.android.sdk.SpotXInterstitialActivity;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.pribetro.jscount.JSCountService_;
import com.spotxchange.sdk.android.SpotxAdView;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdsUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Properties_ properties = new Properties_(app);
    private Activity screen;
    private LinearLayout layout;

    @Before
    public void setUp() throws Exception {
        // The server listens on the host taken from the app's own ads URL, so the app's requests
        // reach it without the URL being changed.
        AdServer.start(Uri.parse(properties.adsServerUrl().get()).getHost());
        properties.interstitialsEnabled().put(true);
        properties.interstitialsFlows().put("{login=true;resume=true}");
        // The flows put above take effect only through this call, which is why the
        // disabled-placement test calls it again after its own put.
        InterstitialPlacement.updatePlacements(properties);
        screen = Robolectric.setupActivity(Activity.class);
        layout = new LinearLayout(screen);
        screen.setContentView(layout);
    }

    @Test
    public void theLoginInterstitialIsTheAdServersHtmlInItsOwnActivityCountedAndClosable() {
        AdsUtils.showInterstitial(screen, layout, InterstitialPlacement.ON_LOGIN, true);

        // The start may come only after main-looper work has run, so it is polled for rather than
        // read once.
        Intent started = nextStartedActivity();
        assertEquals(AdClientSdkActivity.class.getName(), started.getComponent().getClassName());
        // Besides the ad activity, the counting service must be started for the shown
        // interstitial.
        assertEquals(JSCountService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AdClientSdkActivity shown = Robolectric.buildActivity(AdClientSdkActivity.class, started).setup().get();
        // Idling lets the ad activity's posted work load the HTML into its WebView before the view
        // tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        WebView ad = find(shown.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("House interstitial"));

        // The page asks to be closed by loading the close URL, which the WebView's own client
        // handles, and the activity must be finishing afterwards.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "adclient://close");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void anInterstitialWithoutAValidAdResponseClosesItsActivity() {
        // Both a missing response and text that is not JSON must make the activity finish right
        // after setup, with no ad shown.
        for (String response : new String[] {null, "no json"}) {
            AdClientSdkActivity.start(screen, "<html></html>", new HashMap<>(), response, null);
            AdClientSdkActivity shown = Robolectric.buildActivity(AdClientSdkActivity.class, nextStartedActivity()).setup().get();
            assertTrue(shown.isFinishing());
        }
    }

    @Test
    public void aDisabledPlacementRequestsNothing() {
        // Only the login flow is named, and it is off.
        properties.interstitialsFlows().put("{login=false}");
        InterstitialPlacement.updatePlacements(properties);

        AdsUtils.showInterstitial(screen, layout, InterstitialPlacement.ON_LOGIN, false);
        // No child view and no started activity mean that nothing was requested for the disabled
        // placement.
        assertEquals(0, layout.getChildCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aNetworkThatHasNoAdHandsOnToTheNextOneAndSpotXShowsInItsActivity() {
        // The placement's chain: SpotX channel 0 (no ad), SpotX channel 85394, the server's HTML.
        AdsUtils.showInterstitial(screen, layout, InterstitialPlacement.ON_APP_SHOW, false);

        Intent started = nextStartedActivity();
        assertEquals(SpotXInterstitialActivity.class.getName(), started.getComponent().getClassName());
        SpotXInterstitialActivity shown = Robolectric.buildActivity(SpotXInterstitialActivity.class, started).setup().get();
        // The ad view holds the SpotX view of each entry tried; the last one is the video.
        ViewGroup ad = find(shown.getWindow().getDecorView(), AdClientInterstitial.class);
        // The last child is taken because the SpotX views of earlier entries that had no ad stay
        // in the container.
        View video = ad.getChildAt(ad.getChildCount() - 1);
        assertTrue(video instanceof SpotxAdView && video.isShown());
    }

    @Test
    public void withTheFrequencyCheckOnlyEveryFrequencyThRequestAfterTheDelayAsksForAnAd() {
        // With a delay of 1 and a frequency of 2, five calls give child counts 0,1,1,2,2: the
        // first call is held back by the delay, and then the second and fourth calls each add one
        // ad view.
        properties.interstitialsDelay().put(1);
        properties.interstitialsFrequency().put(2);
        StringBuilder requested = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            AdsUtils.showInterstitial(screen, layout, InterstitialPlacement.ON_APP_SHOW, true);
            // The layout's child count after each call records how many requests have added a view
            // so far.
            requested.append(layout.getChildCount());
        }
        assertEquals("01122", requested.toString());
    }

    /**
     * Idles the main looper and polls the screen's started activities for up to five seconds of
     * wall time, returning null if none was started by then. Each call consumes the intent it
     * returns.
     */
    private Intent nextStartedActivity() {
        Intent started = null;
        for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started;
    }

    /**
     * A depth-first search that checks the view itself before its children, in child order, and
     * returns the first view of the given type or null. Views that are not ViewGroups end the
     * descent.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
