// Stand-in for StartApp's com.startapp.android.publish.StartAppSDK: keeps the app id that loads
// need and whether the app shows an ad when the user returns to it.
package com.startapp.android.publish;

import android.app.Activity;
import android.text.TextUtils;

public class StartAppSDK {

    private static volatile String appId;
    private static volatile boolean returnAds;

    public static void init(Activity activity, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        StartAppSDK.returnAds = returnAds;
    }

    /** Whether init was given an app id. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(appId);
    }
}
