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
import com.lanvilor.music.ads.BannerView;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.jscount.JSCountService_;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsHandlerTest {

    @Test
    public void aScreenWithTheBannerFrameShowsTheBannerTheAdServerNamesAndCountsItOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdServer.start(Uri.parse(new Properties_(app).adsServerUrl().get()).getHost());
        ActivityController<AdsHandler.AdsActivity> screen = Robolectric.buildActivity(AdsHandler.AdsActivity.class).create();
        FrameLayout frame = new FrameLayout(screen.get());
        frame.setId(R.id.adViewFrame);
        screen.get().setContentView(frame);
        screen.start();

        BannerView banner = (BannerView) frame.getChildAt(0);
        for (long end = System.currentTimeMillis() + 5000; !banner.isAdLoaded() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ad server names its own network for the layout's placement: its HTML banner.
        WebView ad = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("House ad"));
        List<String> counts = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(JSCountService_.class.getName())) {
                counts.add(started.getAction());
            }
        }
        assertEquals(Collections.singletonList("com.lanvilor.jscount.ACTION_JS_COUNT_BANNER_SHOW"), counts);
    }
}
