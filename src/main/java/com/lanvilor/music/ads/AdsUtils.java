package com.lanvilor.music.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientInterstitial;
import com.pribetro.jscount.JSCountService_;

import java.util.HashMap;

/**
 * The app's interstitials, and what it asks of the device for its ads.
 */
public class AdsUtils {

    public static boolean isFacebookAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Requests the placement's interstitial when interstitials are on and the placement is enabled.
     * The ad view waits unseen in the layout until the ad is shown; each show is counted by
     * JSCountService_. With checkFrequency, the first "delay" requests of the placement show
     * nothing and then every "frequency"-th one shows an ad (ON_DOWNLOAD_SEARCH has its own pair).
     */
    public static void showInterstitial(final Activity activity, final ViewGroup layout,
                                        final InterstitialPlacement placement, final boolean checkFrequency) {
        final Properties_ properties = new Properties_(activity);
        final String placementId = InterstitialPlacement.getInterstitialPlacementIdIfEnabled(properties, placement);
        if (layout == null || placementId == null || !properties.interstitialsEnabled().get()
                || (checkFrequency && !isDue(activity, properties, placement))) {
            return;
        }
        AbstractAdClientView.setTestMode(properties.testModeEnabled().get());

        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.KEY, placementId);
        params.put(ParamsType.AD_SERVER_URL, properties.adsServerUrl().get());
        if (!TextUtils.isEmpty(properties.adsInterstitialTestBannerId().get())) {
            params.put(ParamsType.ADSERVING_FORCE_BANNER_ID, properties.adsInterstitialTestBannerId().get());
        }
        params.put(ParamsType.CUSTOM, AdManager.prepareCustomParams());

        final AdClientInterstitial interstitial = new AdClientInterstitial(activity);
        interstitial.setConfiguration(params);
        interstitial.addClientAdListener(new ClientAdListener() {
            @Override
            public void onReceivedAd(AbstractAdClientView view) {
            }

            @Override
            public void onFailedToReceiveAd(AbstractAdClientView view) {
                layout.removeView(view);
                view.destroy();
            }

            @Override
            public void onShowAdScreen(AbstractAdClientView view) {
                layout.removeView(view);
                Intent intent = new Intent(activity, JSCountService_.class);
                intent.setAction("com.lanvilor.jscount.ACTION_JS_COUNT_INTERSTITIAL_SHOW");
                activity.startService(intent);
            }

            @Override
            public void onLoadingAd(AbstractAdClientView view, String response) {
            }

            @Override
            public void onClosedAd(AbstractAdClientView view) {
                view.destroy();
            }
        });
        layout.addView(interstitial, new ViewGroup.LayoutParams(0, 0));
        interstitial.init();
    }

    private static boolean isDue(Context context, Properties_ properties, InterstitialPlacement placement) {
        boolean downloadSearch = placement == InterstitialPlacement.ON_DOWNLOAD_SEARCH;
        int delay = downloadSearch ? properties.interstitialSearchDownloadDelay().get()
                : properties.interstitialsDelay().get();
        int frequency = Math.max(1, downloadSearch ? properties.interstitialSearchDownloadFrequency().get()
                : properties.interstitialsFrequency().get());
        SharedPreferences requests = context.getSharedPreferences("interstitial_requests", Context.MODE_PRIVATE);
        int count = requests.getInt(placement.toString(), 0);
        requests.edit().putInt(placement.toString(), count + 1).apply();
        return count >= delay && (count - delay) % frequency == 0;
    }
}
