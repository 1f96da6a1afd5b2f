/*
 * Owns a RevMob full-screen ad for one ad view: the constructor either starts a RevMob session,
 * whose start callback later makes the ad, or makes the ad at once when a session exists. RevMob's
 * callbacks go to an AdEventListener delegate tagged REV_MOB, and the close goes straight to the
 * view. When the wrapper calls onShown the ad is shown, if it has been made by then.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;

/**
 * Makes a RevMob full-screen ad (starting a RevMob session first when there is none), hands its
 * events to the ad view and shows it when the adapter's wrapper is shown.
 */
public class FullscreenListener extends ViewListener implements RevMobAdsListener {

    /**
     * Java allows one superclass and this class already extends ViewListener, so AdEventListener's
     * reporting is reached through this anonymous instance instead.
     */
    private final AdEventListener delegate = new AdEventListener(AdNetwork.REV_MOB) {
    };
    private final AbstractAdClientView adClientView;
    private final Context context;
    private final String placementId;
    /**
     * Null until a session exists and create has run; it stays null if the session fails to start.
     */
    private RevMobFullscreen ad;

    public FullscreenListener(AbstractAdClientView adClientView, Context context, String placementId, String mediaId) {
        this.adClientView = adClientView;
        this.context = context;
        this.placementId = placementId;
        // context must be an Activity here and in onRevMobSessionIsStarted, or the cast throws
        // ClassCastException.
        if (RevMob.session() == null) {
            RevMob.startWithListenerForWrapper((Activity) context, mediaId, this);
        } else {
            ad = create(RevMob.session(), (Activity) context, placementId);
        }
    }

    /** Makes the ad; a subclass makes another kind. */
    protected RevMobFullscreen create(RevMob session, Activity activity, String placementId) {
        return session.createFullscreen(activity, placementId, this);
    }

    /** Shows the ad; a subclass shows another kind. */
    protected void show(RevMobFullscreen ad) {
        ad.show();
    }

    @Override
    public void onShown() {
        // Before the ad is made, or when the session never started, showing does nothing.
        if (ad != null) {
            show(ad);
        }
    }

    @Override
    public void onRevMobSessionIsStarted() {
        ad = create(RevMob.session(), (Activity) context, placementId);
    }

    @Override
    public void onRevMobSessionNotStarted(String message) {
        delegate.onAdFailed(adClientView, message);
    }

    @Override
    public void onRevMobAdReceived() {
        delegate.onAdLoaded(adClientView, true);
    }

    @Override
    public void onRevMobAdNotReceived(String message) {
        delegate.onAdFailed(adClientView, message);
    }

    @Override
    public void onRevMobVideoLoaded() {
        delegate.onAdLoaded(adClientView, true);
    }

    @Override
    public void onRevMobVideoNotCompletelyLoaded() {
        delegate.onAdFailed(adClientView);
    }

    @Override
    public void onRevMobAdDisplayed() {
        delegate.onAdDisplayed(adClientView);
    }

    @Override
    public void onRevMobAdClicked() {
        delegate.onAdClicked(adClientView);
    }

    @Override
    public void onRevMobAdDismissed() {
        adClientView.onNetworkAdClosed();
    }
}
