// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: remembers that the SDK was set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
