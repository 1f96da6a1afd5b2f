/*
 * Tests the ad network adapters against a local AdServer started on the host of the stored ads
 * server URL. One test loads each network's placement into a banner view and an interstitial view,
 * and collects every one whose first report is not received. The other tests check config parsing,
 * the reflection-based load paths, the Adiquity test-mode flag, and that a Vungle player is parked
 * under its own key. Listeners record what each view reports, and the main looper is idled so
 * posted callbacks run.
 */
package com.nordenor.android.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.adiquity.android.AdiquityInAppAdView;

import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.nordenor.android.sdk.view.AdClientView;
import com.vungle.publisher.VunglePub;

import adserver.AdServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkAdaptersTest {

    /** The networks by the ad server's names; stubs/adserver/ads.json has a placement of each name naming it. */
    private static final String[] NETWORKS = {"ADCOLONY", "ADIQUITY", "ADMARVEL", "ADMOB", "AER_SERV", "AMAZON",
            "APPLOVIN", "APPNEXT", "CHARTBOOST", "FACEBOOK", "FLURRY", "INMOBI", "INNERACTIVE", "MO_PUB", "MOBFOX",
            "OGURY", "REV_MOB", "SMAATO", "SPOTX", "START_APP", "VMAX", "VUNGLE"};
    /**
     * Networks whose banner is not loaded; the ADIQUITY interstitial is skipped separately in the
     * loop.
     */
    private static final List<String> NO_BANNERS = Arrays.asList("ADCOLONY", "APPLOVIN", "APPNEXT", "CHARTBOOST",
            "OGURY", "SPOTX", "VUNGLE");

    /**
     * Read from the application's preferences; its ads server URL gives both the host for AdServer
     * and the URL passed to each view.
     */
    private final Properties_ properties = new Properties_(RuntimeEnvironment.getApplication());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Only the host of the stored URL is given to the local server.
        AdServer.start(Uri.parse(properties.adsServerUrl().get()).getHost());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachNetworkTheAdServerNamesDeliversItsBannerAndItsInterstitial() {
        // Gathers all failures rather than stopping at the first, so one run names every network
        // that broke.
        List<String> missed = new ArrayList<>();
        for (String network : NETWORKS) {
            // load returns received, failed, or null on timeout; anything but received is counted
            // as missed.
            if (!NO_BANNERS.contains(network) && !"received".equals(load(new AdClientView(activity), network))) {
                missed.add(network + " banner");
            }
            if (!network.equals("ADIQUITY") && !"received".equals(load(new AdClientInterstitial(activity), network))) {
                missed.add(network + " interstitial");
            }
        }
        assertEquals(Collections.emptyList(), missed);
    }

    @Test
    public void aMissingKeyFailsEachConfigGetterSoInMobiAndStartAppCanLeaveOptionalKeysOut() throws Exception {
        JSONObject empty = new JSONObject();
        // An empty config is expected to make each of these constructors throw JSONException.
        assertThrows(JSONException.class, () -> new InMobiAdapter(empty));
        assertThrows(JSONException.class, () -> new MoPubAdapter(empty));
        assertThrows(JSONException.class, () -> new AdMobAdapter(empty));
        assertThrows(JSONException.class, () -> new SmaatoAdapter(empty));
        // No DISPLAY_MANAGER and no AD_RETURN: both optional.
        new InMobiAdapter(new JSONObject().put("APPLICATION_ID", "inmobi-account").put("PLACEMENT_ID", "1447912324502"));
        new StartAppAdapter(new JSONObject().put("APPLICATION_ID", "startapp-app"));
    }

    @Test
    public void theReflectionPathsReportALoadedAdAsReceivedAsTheDirectPathsDo() throws Exception {
        AdMarvelAdapter adMarvel = new AdMarvelAdapter(new JSONObject().put("PARTNER_ID", "partner-77").put("SITE_ID", "site-78"));
        // These flags are set directly to select the path under test for each adapter.
        adMarvel.libraryLessMode = true;
        // A key of its own, so its SDK instance has no ad loaded yet and loads one after the dialog is made.
        AppLovinAdapter appLovin = new AppLovinAdapter(new JSONObject().put("SDK_KEY", "applovin-reflection-key"));
        appLovin.useReflection = true;
        SmaatoAdapter smaatoBanner = smaato(null);
        SmaatoAdapter fullScreen = smaato("FULL_SCREEN_BANNER");
        SmaatoAdapter toaster = smaato("TOASTER_BANNER");

        // One label per adapter: the network name followed by the first report its view made.
        List<String> first = new ArrayList<>();
        AbstractAdClientView view = new AdClientInterstitial(activity);
        // Each view gets its own new list before its adapter is called, so a report left over from
        // an earlier view cannot count.
        List<String> reports = reports(view);
        adMarvel.createInterstitial(activity, view);
        first.add("ADMARVEL " + firstOf(reports));
        // The assignment inside the call swaps in the new view and its report list in one step.
        reports = reports(view = new AdClientInterstitial(activity));
        appLovin.createInterstitial(activity, view);
        first.add("APPLOVIN " + firstOf(reports));
        reports = reports(view = new AdClientView(activity));
        smaatoBanner.createBanner(activity, AdType.BANNER_320X50, view, false);
        first.add("SMAATO banner " + firstOf(reports));
        reports = reports(view = new AdClientInterstitial(activity));
        fullScreen.createInterstitial(activity, view);
        first.add("SMAATO full screen " + firstOf(reports));
        reports = reports(view = new AdClientInterstitial(activity));
        toaster.createInterstitial(activity, view);
        first.add("SMAATO toaster " + firstOf(reports));
        // All five are expected to report received first; nothing means no report arrived while
        // the looper was idled.
        assertEquals(Arrays.asList("ADMARVEL received", "APPLOVIN received", "SMAATO banner received",
                "SMAATO full screen received", "SMAATO toaster received"), first);
    }

    @Test
    public void anAdIquityBannerServesTestAdsOnlyInTestMode() throws Exception {
        AdClientView view = new AdClientView(activity);
        // An empty configuration is set before the adapter uses the view.
        view.setConfiguration(new HashMap<>());
        View banner = new AdiquityAdapter(new JSONObject().put("SITE_ID", "site-4412"))
                .createBanner(activity, AdType.BANNER_320X50, view, false).getView();
        // With a config that has no test flag, the banner is expected not to be in test mode.
        assertFalse(((AdiquityInAppAdView) banner).isTestMode());
    }

    @Test
    public void aVungleAdThatEndsParksItsOwnPlayerNotTheOneOfTheNextShow() throws Exception {
        // No app id: the player has no ad, so it is parked when playing ends.
        VungleAdNetwork vungle = new VungleAdNetwork(new JSONObject().put("APPLICATION_ID", ""));
        // Selects the listener path under test.
        vungle.useProxyListener = true;
        AdClientInterstitial view = new AdClientInterstitial(activity);
        // Lets work posted while the view was created run before the first show.
        shadowOf(Looper.getMainLooper()).idle();
        vungle.showAd(activity, view);
        // Keeps the first show's player; the test expects this player, not a later one, to end up
        // in the cache.
        VunglePub ended = vungle.player;
        // Runs the play, whose end posts the parking; the next show comes before that runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The second show starts while the first play's parking is still queued.
        vungle.showAd(activity, view);
        shadowOf(Looper.getMainLooper()).idle();
        // The cache is keyed by the application id given above; removing the entry also clears the
        // static cache for later tests.
        assertSame(ended, VungleAdNetwork.cachedPlayers.remove(""));
    }

    /**
     * Builds a Smaato adapter with the given interstitial type, which may be null, and marks its
     * custom dex as already loaded.
     */
    private SmaatoAdapter smaato(String type) throws JSONException {
        SmaatoAdapter adapter = new SmaatoAdapter(new JSONObject().put("PUBLISHER_ID", "1100000001")
                .put("ADSPASE_ID", "130000002").put("SMAATO_INTERSTITIAL_TYPE", type));
        adapter.isCustomDexLoaded = true;
        return adapter;
    }

    /** What the view tells the app from now on: "received", "failed", "shown". */
    private List<String> reports(AbstractAdClientView view) {
        final List<String> reports = new ArrayList<>();
        // The view gets an empty configuration before the adapter uses it, as load does with its
        // params.
        view.setConfiguration(new HashMap<>());
        view.addClientAdListener(new ClientAdListener() {
            @Override
            public void onReceivedAd(AbstractAdClientView adView) {
                reports.add("received");
            }

            @Override
            public void onFailedToReceiveAd(AbstractAdClientView adView) {
                reports.add("failed");
            }

            @Override
            public void onShowAdScreen(AbstractAdClientView adView) {
                reports.add("shown");
            }

            @Override
            public void onLoadingAd(AbstractAdClientView adView, String response) {
            }

            @Override
            public void onClosedAd(AbstractAdClientView adView) {
            }
        });
        return reports;
    }

    /**
     * Idles the main looper once so posted callbacks run, then returns the first report, or
     * nothing if there was none.
     */
    private static String firstOf(List<String> reports) {
        shadowOf(Looper.getMainLooper()).idle();
        return reports.isEmpty() ? "nothing" : reports.get(0);
    }

    /** Asks the ad server for the placement in the view, as the app's ad views do: first "received" or "failed". */
    private String load(AbstractAdClientView view, String placement) {
        // An array so the anonymous listener can write to it; each callback keeps the first
        // outcome and leaves it unchanged later.
        final String[] outcome = {null};
        Map<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.KEY, placement);
        params.put(ParamsType.AD_SERVER_URL, properties.adsServerUrl().get());
        view.setConfiguration(params);
        view.addClientAdListener(new ClientAdListener() {
            @Override
            public void onReceivedAd(AbstractAdClientView adView) {
                outcome[0] = outcome[0] == null ? "received" : outcome[0];
            }

            @Override
            public void onFailedToReceiveAd(AbstractAdClientView adView) {
                outcome[0] = outcome[0] == null ? "failed" : outcome[0];
            }

            @Override
            public void onShowAdScreen(AbstractAdClientView adView) {
            }

            @Override
            public void onLoadingAd(AbstractAdClientView adView, String response) {
            }

            @Override
            public void onClosedAd(AbstractAdClientView adView) {
            }
        });
        // The view is attached to the activity before init, as the app's views are.
        activity.setContentView(view);
        view.init();
        // Idles the main looper until an outcome arrives or 5000 ms pass; a timeout leaves null,
        // which the caller counts as missed.
        for (long end = System.currentTimeMillis() + 5000; outcome[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each view is destroyed once its outcome is known, so the next placement starts from a
        // new view.
        view.destroy();
        return outcome[0];
    }
}
