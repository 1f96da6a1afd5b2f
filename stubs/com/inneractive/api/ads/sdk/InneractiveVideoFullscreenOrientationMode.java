// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveVideoFullscreenOrientationMode.
package com.inneractive.api.ads.sdk;

public enum InneractiveVideoFullscreenOrientationMode {
    FULL_USER
}
