/*
 * Routes app start-up on the stored account and always closes itself. With no account, the welcome
 * screen opens. With saved credentials but no token, the welcome screen opens and is asked to log
 * in. Otherwise any saved password is cleared and the main screen is opened by package-restricted
 * action, falling back to a class picked by package name.
 */
package com.lanvilor.music.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pribetro.Account;
import com.pribetro.Preferences;
import com.pribetro.account.Utils;

public class Welcome extends SherlockFragmentActivity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Preferences pref = Preferences.getPreferences(this);
        Account account = pref.getAccount();
        if (account != null) {
            Log.i("Welcome", "Account is not null");
            // A login and password without a token means the welcome screen must run the login.
            if (account.getLogin() != null && account.getPassword() != null && account.getAuthToken() == null) {
                Log.i("Welcome", "Token is absent");
                Intent i = new Intent(this, WelcomeActivity.class);
                i.putExtra("perform_login", true);
                startActivity(i);
            } else {
                // Once a token exists, or no full credentials are stored, any saved password is
                // removed.
                if (account.getPassword() != null) {
                    account.clearPassword(pref);
                }
                String packageName = Utils.getPackageName(this);
                // The action is restricted to this app's package so no other app can answer it.
                Intent intent = new Intent("com.lanvilor.intent.action.MAIN");
                intent.setPackage(packageName);
                intent.putExtra("com.lanvilor.intent.extra.ACCOUNT_IS_NEW", false);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Class<?> clazz = null;
                        // Used only when nothing answers the action: the target class is chosen by
                        // package name via reflection, and a missing class sends the user to the
                        // welcome screen.
                        if (packageName.equals("com.lanvilor") || packageName.equals("com.lanvilor.pro") || packageName.equals("com.forsync")) {
                            clazz = Class.forName("com.lanvilor.FileListActivity");
                        } else if (packageName.equals("com.lanvilor.music")) {
                            clazz = Class.forName("com.lanvilor.music.activities.PlaylistBrowserActivity");
                        }
                        Intent explicitIntent = new Intent(this, clazz);
                        explicitIntent.setAction("com.lanvilor.intent.action.MAIN");
                        explicitIntent.putExtra("com.lanvilor.intent.extra.ACCOUNT_IS_NEW", false);
                        startActivity(explicitIntent);
                    } catch (ClassNotFoundException e1) {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                }
            }
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        // Finishes in every branch, so this routing screen never stays on the back stack.
        finish();
    }
}
