package com.nordenor.android.sdk.config;

import android.content.Context;

import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.InterstitialWrapper;
import com.nordenor.android.sdk.view.AdViewWrapper;

/**
 * This factory class creates AdViewWrapper and InterstitialWrapper for different ad networks.
 *
 */
public interface AdViewFactory {

    /**
     * Creates the AdViewWrapper.
     *
     * @param adView               the ad view
     * @param calledDueToVisibilityChange whether called due to visibility change
     *
     * @return AdViewWrapper
     */
    AdViewWrapper createViewWrapper(AbstractAdClientView adView, boolean calledDueToVisibilityChange);

    /**
     * Creates the InterstitialWrapper (for interstitial ads).
     *
     * @param context the context
     * @param adView  the ad view
     *
     * @return InterstitialWrapper
     */
    InterstitialWrapper createView(Context context, AbstractAdClientView adView);
}
