/*
 * Drives the registration screen. Opened from the welcome screen, a valid form registers a fresh
 * random address and saves it as the account, then returns RESULT_OK so the welcome screen opens
 * the main screen. A form with one invalid field shows that field's own toast and saves no
 * account. fill sets the five fields in a fixed order: login, password, confirmation, first name
 * and last name.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.pribetro.Preferences;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAccountActivityTest extends LibraryTestBase {

    @Test
    public void registersLogsInAndTheWelcomeScreenOpensTheMainScreenForANewAccount() {
        Preferences prefs = Preferences.getPreferences(app);
        // Clearing drops the account saved by signIn, so registration starts signed out.
        prefs.clear();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.buttonRegisterMode).performClick();
        ShadowActivity.IntentForResult register = shadowOf(welcome).getNextStartedActivityForResult();
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class, register.intent).setup().get();
        // A fresh random address, distinct from the one signIn registered, so the server does not
        // already know this user.
        String user = UUID.randomUUID() + "@example.org";
        fill(activity, user, "secret2", "secret2", "Bo", "Ray");
        // The register button of the filled form sends the request; await below idles the main
        // looper until the answer finishes the screen.
        activity.findViewById(R.id.buttonAuth).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(user, prefs.getAccount().getLogin());
        assertNotEquals(0, prefs.getMusicRoot());

        // Hands the registration result back to the welcome screen, as the system does for
        // startActivityForResult.
        shadowOf(welcome).receiveResult(register.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        WelcomeTest.assertMainScreen(shadowOf(welcome).getNextStartedActivity(), true);
    }

    @Test
    public void eachInvalidFieldShowsItsToastAndRegistersNobody() {
        Preferences.getPreferences(app).clear();
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        // Each row holds the five field values and the name of the string resource its toast must
        // show; each row breaks one rule and keeps the other fields valid.
        String[][] cases = {
                {"not-an-email", "p", "p", "Bo", "Ray", "account_warning_email_not_valid"},
                {"bo@example.org", "", "", "Bo", "Ray", "account_message_password_empty"},
                {"bo@example.org", "p", "q", "Bo", "Ray", "account_incorrect_password_confirmation"},
                {"bo@example.org", "p", "p", "", "Ray", "account_message_first_name_empty"},
                {"bo@example.org", "p", "p", "Bo", "", "account_message_last_name_empty"}};
        for (String[] c : cases) {
            // The same activity is refilled for every case, so each case overwrites all five
            // fields from the one before.
            fill(activity, c[0], c[1], c[2], c[3], c[4]);
            activity.findViewById(R.id.buttonAuth).performClick();
            // The string id is looked up by resource name because the cases hold names rather than
            // R constants.
            int message = app.getResources().getIdentifier(c[5], "string", app.getPackageName());
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // After all five refused attempts, no account has been saved.
        assertEquals(null, Preferences.getPreferences(app).getAccount());
    }

    private static void fill(Activity activity, String... values) {
        int[] fields = {R.id.editTextLogin, R.id.editTextPassword, R.id.editTextPasswordConfirm,
                R.id.editTextFirstName, R.id.editTextLastName};
        // values must hold at least five entries, matched to the fields by position; any extra
        // entries are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
    }
}
