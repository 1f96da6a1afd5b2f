/*
 * A banner ad view that configures itself from layout attributes and stored properties as soon as
 * it is built. It centres itself horizontally by setting equal side margins whenever layout params
 * are applied. It starts the JSCountService_ service with a banner-show action each time the ad
 * SDK reports a received ad or a shown ad screen. Every constructor runs the parent constructor
 * first and then init, so configuration always happens after the parent view exists.
 */
package com.lanvilor.music.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.nordenor.android.sdk.R;
import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientView;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.jscount.JSCountService_;

import java.util.HashMap;

public class BannerView extends AdClientView {

    public BannerView(final Context context, final AttributeSet attrs, final boolean animated) {
        super(context, attrs, animated);
        init(context, attrs);
    }

    public BannerView(final Context context) {
        super(context);
        init(context, null);
    }

    public BannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BannerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Fixes the ad so that it appears in the middle of the screen.
     */
    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        final AdType adType = getAdType();
        // Each side margin is half the width left over beside the ad. Example: at 480 dpi an ad
        // type 320 dp wide takes 960 px, so on a 1080 px screen each margin is (1080 - 960) / 2 =
        // 60 px. An ad wider than the screen gives a negative margin.
        int padding = (screenWidth - dpToPx(adType.getWidth())) / 2;

        // Only left and right are replaced; the top and bottom margins of the incoming params are
        // kept, and the params must be MarginLayoutParams for the cast to succeed.
        final MarginLayoutParams marginParams = (MarginLayoutParams) layoutParams;
        marginParams.setMargins(padding, marginParams.topMargin, padding, marginParams.bottomMargin);

        this.setClipToPadding(true);

        super.setLayoutParams(layoutParams);
    }

    /**
     * Configures the ad view from the layout attributes and the stored properties.
     *
     * @param context the context
     * @param attributeSet the attribute set
     */
    private void init(final Context context, final AttributeSet attributeSet) {

        // The typed array is recycled in the finally block, so it is released even if one of the
        // reads throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.com_nordenor_android_sdk_configuration, 0, 0);
        final Properties_ properties_ = new Properties_(context);
        String adType;
        String key;
        int refreshInterval;
        try {
            adType = typedArray.getString(R.styleable.com_nordenor_android_sdk_configuration_type);
            // A non-empty test placement id from the stored properties takes precedence over the
            // key given in the layout.
            key = TextUtils.isEmpty(properties_.testBannerPlacementId().get())
                    ? typedArray.getString(R.styleable.com_nordenor_android_sdk_configuration_key)
                    : properties_.testBannerPlacementId().get();
            // The refresh interval falls back to 20 when the attribute is absent.
            refreshInterval = typedArray.getInteger(R.styleable.com_nordenor_android_sdk_configuration_refreshInterval, 20);
        } finally {
            typedArray.recycle();
        }

        String adServerAddress = properties_.adsServerUrl().get();

        HashMap<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.KEY, key);
        params.put(ParamsType.ADTYPE, adType);
        params.put(ParamsType.REFRESH_INTERVAL, refreshInterval);
        params.put(ParamsType.AD_SERVER_URL, adServerAddress);

        // The forced banner id is added only when the property is non-empty, so otherwise the key
        // is absent from the map rather than mapped to an empty value.
        if (!TextUtils.isEmpty(properties_.adsBannerTestBannerId().get())) {
            params.put(ParamsType.ADSERVING_FORCE_BANNER_ID, properties_.adsBannerTestBannerId().get());
        }
        params.put(ParamsType.CUSTOM, AdManager.prepareCustomParams());
        params.put(ParamsType.TEXT_ALIGN, "center");

        setConfiguration(params);

        // Of these callbacks, only a received ad and a shown ad screen start a banner-show count;
        // the other three only log.
        addClientAdListener(new ClientAdListener() {

            @Override
            public void onReceivedAd(final AbstractAdClientView view) {
                Log.d("BannerView", "==> onReceivedAd callback");
                onShowBanner(getContext());
            }

            @Override
            public void onFailedToReceiveAd(final AbstractAdClientView view) {
                Log.d("BannerView", "==> onFailedToReceiveAd callback");
            }

            @Override
            public void onShowAdScreen(final AbstractAdClientView view) {
                Log.d("BannerView", "==> onShowAdScreen callback");
                onShowBanner(getContext());
            }

            @Override
            public void onLoadingAd(final AbstractAdClientView view, final String url) {
                Log.d("BannerView", "==> onLoadingAd callback");
            }

            @Override
            public void onClosedAd(final AbstractAdClientView view) {
                Log.d("BannerView", "==> onClosedAd callback");
            }
        });
        // The parent's no-argument init runs last, after the configuration and the listener have
        // been registered.
        init();
    }

    private int dpToPx(final int dp) {
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Pixels are dp × densityDpi / 160, rounded to the nearest integer; for example 50 dp at
        // 420 dpi is 131.25, which gives 131.
        return Math.round(displayMetrics.densityDpi / 160f * dp);
    }

    public void onShowBanner(final Context context)
    {
        // Sends an explicit intent with the banner-show action, using the view's context as passed
        // from the listener.
        Intent intent = new Intent(context, JSCountService_.class);
        intent.setAction("com.lanvilor.jscount.ACTION_JS_COUNT_BANNER_SHOW");
        context.startService(intent);
    }
}
