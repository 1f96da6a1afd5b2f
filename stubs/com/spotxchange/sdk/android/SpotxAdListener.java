// Stand-in for SpotX's ad listener (com.spotxchange.sdk.android): a video ad's load result.
package com.spotxchange.sdk.android;

public interface SpotxAdListener {

    void adLoaded();

    void adError();
}
