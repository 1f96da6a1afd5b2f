// Stand-in for AerServ's com.aerserv.sdk.AerServBanner: a plain banner view. configure loads it as
// AerServConfig says; show of a preloaded banner reports AD_LOADED on the main thread.
package com.aerserv.sdk;

import android.content.Context;
import android.view.View;

import java.util.Collections;

public class AerServBanner extends View {

    private AerServConfig config;
    private boolean ready;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        ready = config.load();
        return this;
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
