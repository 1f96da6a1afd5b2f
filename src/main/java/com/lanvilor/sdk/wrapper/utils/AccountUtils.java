package com.lanvilor.sdk.wrapper.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lanvilor.sdk.wrapper.R;

public class AccountUtils {

    public static String getAccountType(Context context) {
        return context.getString(R.string.account_type);
    }

    /**
     * The first account of the app's type, or null when there is none.
     */
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(getAccountType(context));
        return accounts.length > 0 ? accounts[0] : null;
    }
}
