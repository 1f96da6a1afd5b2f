// Stand-in for Google Play Services' com.google.android.gms.auth.GoogleAuthUtil. Google's token
// service is not rebuilt: the token for the account the user picked comes from the API server
// stand-in, which turns it into that user's session.
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;

import apiserver.ApiServer;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        return ApiServer.issueSocialToken("Google", accountName);
    }
}
