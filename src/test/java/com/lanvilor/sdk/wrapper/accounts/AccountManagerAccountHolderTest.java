/*
 * Checks the account holder's token lifecycle against Robolectric's in-memory AccountManager.
 * Reading a token with no account is expected to fail, and a token set once an account of the
 * app's type exists is read back unchanged. After logout, reads fail again. A second test expects
 * logout with nothing added to leave the account list empty.
 */
package com.lanvilor.sdk.wrapper.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lanvilor.sdk.wrapper.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerAccountHolderTest {

    @Test
    public void keepsTheAccountsTokenUntilLogout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerAccountHolder holder = new AccountManagerAccountHolder(context);
        // No account of the app's type is registered yet, so this read is expected to throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> holder.blockingGetAuthToken(context));

        // The account is added under the type AccountUtils reports for this context, which is the
        // type the holder is expected to look up; it has to exist before setAuthToken.
        AccountManager.get(context).addAccountExplicitly(new Account("ann@example.org", AccountUtils.getAccountType(context)), null, null);
        holder.setAuthToken(context, "oauth_token=t&oauth_token_secret=s");
        assertEquals("oauth_token=t&oauth_token_secret=s", holder.blockingGetAuthToken(context));
        holder.logout(context);
        assertThrows(IllegalStateException.class, () -> holder.blockingGetAuthToken(context));
    }

    @Test
    public void logoutWithoutAnAccountDoesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        new AccountManagerAccountHolder(context).logout(context);
        assertEquals(0, AccountManager.get(context).getAccounts().length);
    }
}
