package com.nordenor.android.sdk.view;

import android.view.View;

/**
 * A network's banner view as the ad view holds it. Adapters override either pause/resume/destroy
 * or the hooks these call (pauseAd, resumeAd, destroyAd).
 */
public class AdViewWrapper {

    private final View view;

    public AdViewWrapper(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void pause() {
        pauseAd();
    }

    public void resume() {
        resumeAd();
    }

    public void destroy() {
        destroyAd();
    }

    public void pauseAd() {
    }

    public void resumeAd() {
    }

    public void destroyAd() {
    }

    /**
     * A persistent banner refreshes by itself, so the ad view requests no new one over it.
     */
    public boolean isPersistent() {
        return false;
    }
}
