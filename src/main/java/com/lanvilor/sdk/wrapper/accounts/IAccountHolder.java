/*
 * Declares getting, storing and clearing an auth token, each call given a Context.
 */
package com.lanvilor.sdk.wrapper.accounts;

import android.content.Context;

public interface IAccountHolder {

    String blockingGetAuthToken(Context context) throws Exception;

    void setAuthToken(Context context, String token);

    void logout(Context context);
}
