/*
 * Drives one screen's banner through the activity lifecycle: AdsActivity forwards onCreate,
 * onStart, onStop and onDestroy to its own AdsHandler, which keeps the activity and at most one
 * banner. The banner is built on a start, paused on stop and destroyed on destroy.
 */
package com.pribetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvilor.music.R;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Banner of a screen: once the screen has its content, a banner (layout admob) goes into its
 * adViewFrame when banners are on. It pauses while the screen is stopped and ends with it.
 */
public class AdsHandler {

    private Activity activity;
    private AbstractAdClientView banner;

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first start after create or destroy builds the banner and later starts only resume it;
     * adViewFrame must already be in the content view, and the two settings are read afresh on
     * each start while no banner exists, so enabling banners takes effect on a later start.
     */
    public void onStart() {
        if (banner != null) {
            banner.resume();
            return;
        }
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.adViewFrame);
        Properties_ properties = new Properties_(activity);
        if (frame != null && properties.bannersEnabled().get()) {
            // Test mode is a static setting of AbstractAdClientView and is set before the banner
            // is inflated.
            AbstractAdClientView.setTestMode(properties.testModeEnabled().get());
            // attachToRoot is false so the layout's params are built for the frame, and addView
            // then attaches the view.
            banner = (AbstractAdClientView) LayoutInflater.from(activity).inflate(R.layout.admob, frame, false);
            frame.addView(banner);
        }
    }

    public void onStop() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void onDestroy() {
        if (banner != null) {
            // Cleared after destroy so a later onStart builds a fresh banner instead of resuming a
            // destroyed one.
            banner.destroy();
            banner = null;
        }
    }

    /**
     * A screen whose banner AdsHandler looks after.
     */
    public static class AdsActivity extends BaseActivity {

        private final AdsHandler adsHandler = new AdsHandler();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adsHandler.onCreate(this);
        }

        @Override
        protected void onStart() {
            // Each callback runs super first, so the handler sees the content view that the
            // subclass's onCreate set.
            super.onStart();
            adsHandler.onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            adsHandler.onStop();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            adsHandler.onDestroy();
        }
    }
}
