// Stand-in for AdIquity's com.adiquity.android.AdiquityInAppAdView: a plain banner view of an ad
// unit ("WIDTHxHEIGHT" in dp). No ad is fetched: startAds answers on the main thread, completed
// when init was given a site id and a known ad unit, failed otherwise. isTestMode tells whether
// setTestMode put it on test ads.
package com.adiquity.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.adiquity.android.adlistener.AdIquityInAppAdListener;

public class AdiquityInAppAdView extends View {

    public static final String ADIQUITY_AD_UNIT_320_48 = "320x48";
    public static final String ADIQUITY_AD_UNIT_300_250 = "300x250";
    public static final String ADIQUITY_AD_UNIT_468_60 = "468x60";
    public static final String ADIQUITY_AD_UNIT_728_90 = "728x90";
    public static final String ADIQUITY_AD_UNIT_120_600 = "120x600";

    private AdIquityInAppAdListener listener;
    private String siteId;
    private int widthDp;
    private int heightDp;
    private int refreshSeconds;
    private boolean testMode;
    private boolean paused;

    public AdiquityInAppAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdIquityInAppAdListener listener) {
        this.listener = listener;
    }

    public void init(String siteId, Activity activity, String adUnit) {
        this.siteId = siteId;
        String[] size = adUnit == null ? new String[0] : adUnit.split("x");
        if (size.length == 2 && TextUtils.isDigitsOnly(size[0]) && TextUtils.isDigitsOnly(size[1])) {
            widthDp = Integer.parseInt(size[0]);
            heightDp = Integer.parseInt(size[1]);
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth((int) (widthDp * density));
            setMinimumHeight((int) (heightDp * density));
        }
    }

    public void setRefreshTime(int seconds) {
        refreshSeconds = seconds;
    }

    public void setTestMode() {
        testMode = true;
    }

    /** Whether the view serves test ads only. */
    public boolean isTestMode() {
        return testMode;
    }

    public void startAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!TextUtils.isEmpty(siteId) && widthDp > 0 && heightDp > 0) {
                listener.adRequestCompleted();
            } else {
                listener.adRequestFailed();
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
