/*
 * Exercises the authenticator's token paths. getAuthToken returns the token stored through the
 * account holder under KEY_AUTHTOKEN. Once that token is invalidated, it returns the intent from
 * the registered activity factory instead, with the account name as PARAM_USERNAME. The
 * access-token helpers are checked in turn: set, read, invalidate, then read null.
 */
package com.lanvilor.sdk.wrapper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.sdk.wrapper.R;
import com.lanvilor.sdk.wrapper.accounts.AccountManagerAccountHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

    @Test
    public void servesTheHoldersTokenElseAsksTheAccountActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = Authenticator.addAccount("ann@example.org");
        new AccountManagerAccountHolder(context).setAuthToken(context, "oauth_token=t&oauth_token_secret=s");
        // The factory's intent can be recognised only by its action, which the second getAuthToken
        // call checks.
        Authenticator.setAccountActivity(() -> new Intent("login"));
        Authenticator authenticator = new Authenticator(context);
        String type = context.getString(R.string.oauth_token_type);

        assertEquals("oauth_token=t&oauth_token_secret=s",
                authenticator.getAuthToken(null, account, type, null).getString(AccountManager.KEY_AUTHTOKEN));
        Authenticator.invalidateAuthToken("oauth_token=t&oauth_token_secret=s");
        Intent login = authenticator.getAuthToken(null, account, type, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals("login", login.getAction());
        assertEquals("ann@example.org", login.getStringExtra(Authenticator.PARAM_USERNAME));

        // From the stored value oauth_token=a&oauth_token_secret=b, getAccessToken is expected to
        // give just a, and invalidating by that value makes the next read null.
        Authenticator.setAccessToken(account, "oauth_token=a&oauth_token_secret=b");
        assertEquals("a", Authenticator.getAccessToken(account));
        Authenticator.invalidateAccessToken("a");
        assertNull(Authenticator.getAccessToken(account));
    }
}
