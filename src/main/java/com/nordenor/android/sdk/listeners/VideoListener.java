/*
 * Reuses the full-screen flow of its superclass unchanged and replaces only two steps: how the ad
 * is created and how it is put on screen.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.revmob.RevMob;
import com.revmob.ads.interstitial.RevMobFullscreen;

/**
 * A RevMob video ad, made and shown as FullscreenListener makes and shows a full-screen one.
 */
public class VideoListener extends FullscreenListener {

    public VideoListener(AbstractAdClientView adClientView, Context context, String placementId, String mediaId) {
        super(adClientView, context, placementId, mediaId);
    }

    @Override
    protected RevMobFullscreen create(RevMob session, Activity activity, String placementId) {
        // Passing this as the video's listener sends RevMob's callbacks for the video back into
        // the inherited handlers, just as for a full-screen ad.
        return session.createVideo(activity, placementId, this);
    }

    @Override
    protected void show(RevMobFullscreen ad) {
        ad.showVideo();
    }
}
