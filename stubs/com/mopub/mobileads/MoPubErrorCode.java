// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode: why an ad did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
