/*
 * Checks that an Account saved through Preferences is read back with its login, password and
 * token, and that it is stored in the default shared preferences. Clearing the password, or
 * clearing all preferences, is expected to show on the next read.
 */
package com.pribetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Preferences keeps a static instance; resetting it makes getPreferences build a new one
        // for this test's application.
        Preferences.sPreferences = null;
    }

    @Test
    public void savedAccountIsReadBackAndClearedThroughPreferences() {
        Preferences prefs = Preferences.getPreferences(context);
        assertNull(prefs.getAccount());

        Account account = new Account(context, "user@example.com", "secret", "token-1");
        account.setPremium(true);
        account.save(prefs);

        Account read = prefs.getAccount();
        assertEquals("user@example.com", read.getLogin());
        assertEquals("secret", read.getPassword());
        assertEquals("token-1", read.getAuthToken());
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("user@example.com", shared.getString("login", null));
        assertTrue(shared.getBoolean("account_premium", false));
        // The test application's version number is expected to be 1.0.
        assertEquals("1.0", Account.getVersionNumber(context));

        // The password is cleared on the copy that was read, and the next getAccount no longer has
        // it, so the change is written through prefs.
        read.clearPassword(prefs);
        assertNull(prefs.getAccount().getPassword());

        prefs.clear();
        assertNull(prefs.getAccount());
        // clear also removes the premium flag, so the read falls back to its default of false.
        assertFalse(shared.getBoolean("account_premium", false));
    }
}
