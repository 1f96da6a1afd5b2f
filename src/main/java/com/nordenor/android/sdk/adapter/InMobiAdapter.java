/*
 * Adapts the InMobi SDK for banners and interstitials, always building SDK objects directly with
 * the project's InMobi listener classes. Each load initializes InMobiSdk with the app id and adds
 * display-manager extras when one is configured. It then tells the listener that a load was
 * requested and starts the load. The banner is added to the client view at the AdType's pixel size
 * with auto-refresh off, and the interstitial wrapper shows the ad on demand.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.listeners.InMobiBannerListener;
import com.nordenor.android.sdk.listeners.InMobiInterstitialListener;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.util.AdLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdapter extends AdNetworkAdapter {

    private final String appId;
    /**
     * Parsed as a base-10 long, so "1234" parses while "12a4" throws NumberFormatException out of
     * the constructor.
     */
    private final long placementId;
    private String displayManager;

    public InMobiAdapter(JSONObject jsonObject) throws JSONException {
        appId = getString(jsonObject, AdNetworkKey.APPLICATION_ID);
        placementId = Long.parseLong(getString(jsonObject, AdNetworkKey.PLACEMENT_ID), 10);
        // The display manager is optional. A JSONException is logged and leaves the field null,
        // which skips the extras in both load methods.
        try {
            displayManager = getString(jsonObject, AdNetworkKey.DISPLAY_MANAGER);
        } catch (JSONException e) {
            AdLog.log("AdClientSDK", e.getMessage(), null);
        }
    }

    @Override
    public AdViewWrapper loadBanner(Context context, AdType type, final AbstractAdClientView adClientView, boolean visible) throws Exception {
        InMobiSdk.init(context, appId);

        final InMobiBannerListener listener = new InMobiBannerListener(adClientView);

        adClientView.setVisibility(View.VISIBLE);

        final InMobiBanner adView = new InMobiBanner(context, placementId);
        // With auto-refresh off, a new banner ad comes only from another explicit load.
        adView.setEnableAutoRefresh(false);
        adView.setListener(listener);

         adClientView.addView(adView, new FrameLayout.LayoutParams(type.getPxWidth(adClientView), type.getPxHeight(adClientView)));

        if (displayManager != null) {
            // The extras carry the configured display manager name and the running InMobiSdk
            // version.
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("displaymanager", displayManager);
            extras.put("displaymanagerver", InMobiSdk.getVersion());
            adView.setExtras(extras);
        }

        // The banner listener hears of the request before load() starts, whereas the interstitial
        // path below notifies it after load().
        listener.onLoadRequested();
        adView.load();
        return new AdViewWrapper(adView);
    }

    @Override
    public InterstitialWrapper loadInterstitial(Context context, final AbstractAdClientView adClientView) throws Exception {
        InMobiSdk.init(context, appId);

        final InMobiInterstitialListener listener = new InMobiInterstitialListener(adClientView);
        final InMobiInterstitial interstitial = new InMobiInterstitial(context, placementId, listener);

        if (displayManager != null) {
            HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("displaymanager", displayManager);
            extras.put("displaymanagerver", InMobiSdk.getVersion());
            interstitial.setExtras(extras);
        }

        interstitial.load();
        listener.onLoadRequested();

        // Only show() is overridden; the other wrapper methods keep their base behaviour.
        return new InterstitialWrapper(interstitial) {
            @Override
            public void show() {
                interstitial.show();
            }
        };
    }
}
