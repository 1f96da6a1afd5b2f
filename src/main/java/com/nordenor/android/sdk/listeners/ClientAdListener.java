package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * What an ad view tells the app. onLoadingAd comes when a load ends, with the ad server's response;
 * the view's isAdLoaded says whether an ad came of it.
 */
public interface ClientAdListener {

    void onReceivedAd(AbstractAdClientView view);

    void onFailedToReceiveAd(AbstractAdClientView view);

    void onShowAdScreen(AbstractAdClientView view);

    void onLoadingAd(AbstractAdClientView view, String response);

    void onClosedAd(AbstractAdClientView view);
}
