/*
 * Drives the login screen against the API server using the account registered in signIn, after
 * clearing the saved preferences. Correct credentials make the screen finish with RESULT_OK and
 * save both the login and the Music folder as music root; the welcome screen then opens the main
 * screen. A wrong password leaves the screen open with an error alert and saves nothing.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.pribetro.Preferences;
import com.pribetro.client.IdConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends LibraryTestBase {

    @Test
    public void logsInWithBothFieldsFindsTheMusicFolderAndTheWelcomeScreenOpensTheMainScreen() {
        Preferences prefs = Preferences.getPreferences(app);
        // Clearing drops the account that logIn saved, so the screens start signed out.
        prefs.clear();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.buttonAuth).performClick();
        ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, login.intent).setup().get();
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText(email);
        // The button stays disabled while only the login field has text; it is enabled once the
        // password is typed as well.
        assertFalse(activity.findViewById(R.id.buttonAuth).isEnabled());
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText("secret1");
        assertTrue(activity.findViewById(R.id.buttonAuth).isEnabled());

        activity.findViewById(R.id.buttonAuth).performClick();
        // The login answer comes back asynchronously; await keeps idling the main looper until the
        // activity finishes.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(email, prefs.getAccount().getLogin());
        // The saved music root is the Music folder created in signIn, converted with IdConverter
        // the same way logIn converts the root.
        assertEquals(IdConverter.fromSourceId(music), prefs.getMusicRoot());
        // Hands the login result back to the welcome screen, as the system does for
        // startActivityForResult.
        shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        WelcomeTest.assertMainScreen(shadowOf(welcome).getNextStartedActivity(), false);
    }

    @Test
    public void aWrongPasswordShowsAnErrorAlert() {
        Preferences.getPreferences(app).clear();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText("wrong");
        activity.findViewById(R.id.buttonAuth).performClick();
        String error = app.getString(R.string.account_error);
        // The alert may not exist yet, so the null check must come before its title is read.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertFalse(activity.isFinishing());
        // A failed login leaves no account saved.
        assertEquals(null, Preferences.getPreferences(app).getAccount());
    }
}
