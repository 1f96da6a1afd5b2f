// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveErrorCode: why an ad did not
// load.
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    INVALID_INPUT
}
