// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: an ad request with no
// targeting, built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
