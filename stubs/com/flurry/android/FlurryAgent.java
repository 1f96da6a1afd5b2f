// Stand-in for Flurry's com.flurry.android.FlurryAgent: keeps the API key that ad fetches need.
package com.flurry.android;

import android.content.Context;
import android.text.TextUtils;

public class FlurryAgent {

    private static volatile String apiKey;

    public static void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    /** Whether init was given an API key. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(apiKey);
    }
}
