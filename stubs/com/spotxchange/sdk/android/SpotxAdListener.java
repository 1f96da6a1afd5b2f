// Stand-in for the SpotX SDK's ad view listener.
package com.spotxchange.sdk.android;

public interface SpotxAdListener {

    void adLoaded();

    void adError();

    void adStarted();
}
