package com.lanvilor.sdk.wrapper.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lanvilor.sdk.wrapper.R;
import com.lanvilor.sdk.wrapper.utils.AccountUtils;

public class AccountManagerAccountHolder implements IAccountHolder {

    private AccountManager accountManager;

    public AccountManagerAccountHolder(Context context){
        accountManager = AccountManager.get(context);
    }


    @Override
    public String blockingGetAuthToken(Context context) throws Exception {
        Account account = AccountUtils.getAccount(context);
        // A missing account is thrown as an error rather than returned as a null token.
        if (account == null) {
            throw new IllegalStateException("Account is null" );
        }
        // Blocks until AccountManager returns a token, so this must not run on the main thread.
        // The token type is the one Authenticator serves. Passing true lets AccountManager show a
        // notification when the user must sign in again.
        return accountManager.blockingGetAuthToken(account, context.getString(R.string.oauth_token_type), true);
    }

    @Override
    public void setAuthToken(Context context, String token){
        Account account =  AccountUtils.getAccount(context);
        // With no account the token is dropped without notice.
        if (account != null){
            accountManager.setAuthToken(account, context.getString(R.string.oauth_token_type), token);
        }
    }

    @Override
    public void logout(Context context){
        Account account = AccountUtils.getAccount(context);
        // With no account there is nothing to remove.
        if (account != null){
            accountManager.removeAccount(account, null, null);
        }
    }
}
