// Stand-in for AerServ's com.aerserv.sdk.AerServInterstitial. Nothing is drawn: it loads when
// built, as AerServConfig says; show of a preloaded ad reports AD_LOADED on the main thread.
package com.aerserv.sdk;

import java.util.Collections;

public class AerServInterstitial {

    private final AerServConfig config;
    private boolean ready;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        ready = config.load();
    }

    public void show() {
        if (ready) {
            ready = false;
            config.post(AerServEvent.AD_LOADED, Collections.emptyList());
        }
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
        ready = false;
    }
}
