// Stand-in for Google Play Services' com.google.android.gms.common.AccountPicker: builds the
// intent of the account chooser, which answers with AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker {

    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // Only the account types reach the intent in this stub, while Play Services also passes
        // the other arguments on.
        return new Intent(ACTION_CHOOSE_ACCOUNT)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, allowableAccountTypes);
    }
}
