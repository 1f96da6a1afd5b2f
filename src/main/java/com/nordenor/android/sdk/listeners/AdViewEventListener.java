package com.nordenor.android.sdk.listeners;

import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.adapter.VungleAdNetwork;
import com.nordenor.android.sdk.type.AdNetwork;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Hands Vungle's video events to the ad view: the start of playback is the ad received. When the
 * video ends, or none is available, the player is parked for the next request of the same app id.
 */
public class AdViewEventListener extends AdEventListener implements EventListener {

    private final AbstractAdClientView adClientView;
    private final String applicationId;
    private final VunglePub player;

    public AdViewEventListener(AbstractAdClientView adClientView, String applicationId, VunglePub player) {
        super(AdNetwork.VUNGLE);
        this.adClientView = adClientView;
        this.applicationId = applicationId;
        this.player = player;
    }

    @Override
    public void onAdStart() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onAdEnd(boolean wasCallToActionClicked) {
        parkPlayer();
        if (wasCallToActionClicked) {
            onClickedAd(adClientView);
        }
        adClientView.onNetworkAdClosed();
    }

    @Override
    public void onAdUnavailable(String reason) {
        parkPlayer();
        onFailedToReceiveAd(adClientView, reason);
    }

    private void parkPlayer() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                player.clearEventListeners();
                player.onPause();
                VungleAdNetwork.cachedPlayers.putIfAbsent(applicationId, player);
            }
        });
    }
}
