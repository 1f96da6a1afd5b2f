/*
 * Builds Mobfox banners and interstitials using the SDK's own Mobfox listener classes. There is no
 * reflective path, so the inherited useDynamicLoader flag is not read. Every lifecycle override
 * calls the base wrapper first and then the matching Mobfox method. The inventory hash from the
 * server response is passed to both ad kinds.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.nordenor.android.sdk.listeners.MobfoxBannerListener;
import com.nordenor.android.sdk.listeners.MobfoxInterstitialListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.mobfox.sdk.Banner;
import com.mobfox.sdk.interstitialads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class MobfoxAdapter extends AdNetworkAdapter {

    private final String inventoryHash;

    public MobfoxAdapter(JSONObject jsonResponse) throws JSONException {
        // A JSONException propagates when the response has no inventory hash.
        inventoryHash = getParameter(jsonResponse, AdNetworkKey.INVENTORY_HASH);
    }

    @Override
    public AdViewWrapper createViewWrapper(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) throws Exception {
        // The banner and its layout params take the same width and height from adType, so the view
        // is created at exactly the slot's size.
        final Banner banner = new Banner(context, adType.getWidth(), adType.getHeight());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adType.getWidth(), adType.getHeight());
        // Centering on both axes keeps the banner in the middle of a RelativeLayout parent that is
        // larger than it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        banner.setLayoutParams(params);
        banner.setInventoryHash(inventoryHash);
        banner.setListener(new MobfoxBannerListener(adClientView));

        // The load is started only after the listener and hash are set, so the request carries the
        // hash and its result reaches the listener.
        banner.load();

        return new AdViewWrapper(banner) {
            @Override
            public void pause() {
                super.pause();
                banner.onPause();
            }

            @Override
            public void resume() {
                super.resume();
                banner.onResume();
            }

            @Override
            public void destroy() {
                // The base destroy runs before Mobfox's onDestroy, matching the order used in
                // pause and resume.
                super.destroy();
                banner.onDestroy();
            }
        };
    }

    @Override
    public InterstitialWrapper createInterstitialWrapper(Context context, AbstractAdClientView adClientView) throws Exception {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(new MobfoxInterstitialListener(adClientView));
        interstitialAd.setInventoryHash(inventoryHash);
        // Loads right away; show below forwards without a readiness check.
        interstitialAd.load();

        return new InterstitialWrapper(interstitialAd) {

            @Override
            public void show() {
                // The base show runs first, then the Mobfox show.
                super.show();
                interstitialAd.show();
            }

            @Override
            public void pause() {
                super.pause();
                interstitialAd.onPause();
            }

            @Override
            public void resume() {
                super.resume();
                interstitialAd.onResume();
            }

            @Override
            public void destroy() {
                super.destroy();
                interstitialAd.onDestroy();
            }
        };

    }
}
