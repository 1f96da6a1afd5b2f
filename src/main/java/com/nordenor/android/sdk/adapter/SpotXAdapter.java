/*
 * Serves SpotX interstitials only; banner requests are refused. The channel id from the server
 * response and the app's package name are handed to SpotXInterstitialActivity together with a
 * SpotXInterstitialListener. The returned wrapper's show just reports onShown to that same
 * listener.
 */
package com.nordenor.android.sdk.adapter;

import android.content.Context;

import com.nordenor.android.sdk.SpotXInterstitialActivity;
import com.nordenor.android.sdk.listeners.SpotXInterstitialListener;
import com.nordenor.android.sdk.type.AdNetworkKey;
import com.nordenor.android.sdk.type.AdType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdViewWrapper;
import com.nordenor.android.sdk.view.InterstitialWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotXAdapter extends AdNetworkAdapter {

	final int channelId;

	public SpotXAdapter(JSONObject jsonResponse) throws JSONException {
		// Parsed as a base-10 integer, so "12345" gives 12345. A non-numeric value throws
		// NumberFormatException, not JSONException.
		channelId = Integer.parseInt(getString(jsonResponse,AdNetworkKey.CHANNEL_ID), 10);
	}

	@Override
	public AdViewWrapper createBanner(Context context, AdType adType, AbstractAdClientView adClientView, boolean dueToVisibilityChange) {
		// Every banner request fails with UnsupportedOperationException, so only interstitial
		// requests can be routed to this adapter.
		throw new UnsupportedOperationException();
	}

	@Override
	public InterstitialWrapper createInterstitial(Context context,AbstractAdClientView adClientView) {
        final SpotXInterstitialListener adListener = new SpotXInterstitialListener(adClientView);
        final String packageName = context.getApplicationContext().getPackageName();
		// Builds the SpotX view hidden and starts its load; the activity that shows it is started
		// by the listener when the wrapper's show is called.
		SpotXInterstitialActivity.show(adClientView,adListener,channelId,packageName);
        // The listener is both the wrapper's payload and the only thing show touches.
        return new InterstitialWrapper(adListener) {
            @Override
            public void show() {
                adListener.onShown();
            }
        };
	}

}
