// Stand-in for InMobi's com.inmobi.sdk.InMobiSdk: keeps the account id that later loads need.
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

public class InMobiSdk {

    private static volatile String accountId;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static String getVersion() {
        return "stand-in";
    }

    /** Whether init was given an account id. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(accountId);
    }
}
