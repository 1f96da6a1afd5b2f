package com.nordenor.android.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.nordenor.android.sdk.view.AdClientView;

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
    private static final List<String> NO_BANNERS = Arrays.asList("ADCOLONY", "APPLOVIN", "APPNEXT", "CHARTBOOST",
            "OGURY", "SPOTX", "VUNGLE");

    private final Properties_ properties = new Properties_(RuntimeEnvironment.getApplication());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdServer.start(Uri.parse(properties.adsServerUrl().get()).getHost());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachNetworkTheAdServerNamesDeliversItsBannerAndItsInterstitial() {
        List<String> missed = new ArrayList<>();
        for (String network : NETWORKS) {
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
        assertThrows(JSONException.class, () -> new InMobiAdapter(empty));
        assertThrows(JSONException.class, () -> new MoPubAdapter(empty));
        assertThrows(JSONException.class, () -> new AdMobAdapter(empty));
        assertThrows(JSONException.class, () -> new SmaatoAdapter(empty));
        // No DISPLAY_MANAGER and no AD_RETURN: both optional.
        new InMobiAdapter(new JSONObject().put("APPLICATION_ID", "inmobi-account").put("PLACEMENT_ID", "1447912324502"));
        new StartAppAdapter(new JSONObject().put("APPLICATION_ID", "startapp-app"));
    }

    /** Asks the ad server for the placement in the view, as the app's ad views do: first "received" or "failed". */
    private String load(AbstractAdClientView view, String placement) {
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
        activity.setContentView(view);
        view.init();
        for (long end = System.currentTimeMillis() + 5000; outcome[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.destroy();
        return outcome[0];
    }
}
