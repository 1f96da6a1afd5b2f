package com.nordenor.android.sdk.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.nordenor.android.sdk.adapter.RevMobAdapter;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;

/**
 * Makes a RevMob banner for the adapter's wrapper and hands its events to the ad view. Without a
 * RevMob session it starts one first; the banner made once the session has started is put into the
 * ad view here, since the wrapper was still empty when the ad view took it.
 */
public class AdBannerListener extends AdEventListener implements RevMobAdsListener {

    private final AbstractAdClientView adClientView;
    private final Context context;
    private final String placementId;
    private final RevMobAdapter.BannerWrapper wrapper;

    public AdBannerListener(AbstractAdClientView adClientView, Context context, String placementId, String mediaId,
                            RevMobAdapter.BannerWrapper wrapper) {
        super(AdNetwork.REV_MOB);
        this.adClientView = adClientView;
        this.context = context;
        this.placementId = placementId;
        this.wrapper = wrapper;
        if (RevMob.session() == null) {
            RevMob.startWithListenerForWrapper((Activity) context, mediaId, this);
        } else {
            wrapper.setBanner(RevMob.session().createBanner((Activity) context, placementId, this));
        }
    }

    @Override
    public void onRevMobSessionIsStarted() {
        RevMobBanner banner = RevMob.session().createBanner((Activity) context, placementId, this);
        wrapper.setBanner(banner);
        AdType adType = adClientView.getAdType();
        adClientView.addView(banner, new ViewGroup.LayoutParams(adType.getPxWidth(adClientView), adType.getPxHeight(adClientView)));
    }

    @Override
    public void onRevMobSessionNotStarted(String message) {
        onAdFailed(adClientView, message);
    }

    @Override
    public void onRevMobAdReceived() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onRevMobAdNotReceived(String message) {
        onAdFailed(adClientView, message);
    }

    @Override
    public void onRevMobAdDisplayed() {
        onAdDisplayed(adClientView);
    }

    @Override
    public void onRevMobAdClicked() {
        onAdClicked(adClientView);
    }
}
