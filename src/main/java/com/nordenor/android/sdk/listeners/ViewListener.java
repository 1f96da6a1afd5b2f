package com.nordenor.android.sdk.listeners;

/**
 * A listener that also shows its network's interstitial: the wrapper's show calls onShown.
 */
public abstract class ViewListener {

    public abstract void onShown();
}
