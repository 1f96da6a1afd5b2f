/*
 * Tests the launcher and the login path that follows from it. With no account the launcher opens
 * WelcomeActivity, with a token it opens the main screen and clears the stored password, and with
 * only a password it asks the welcome screen to log in by itself. The last test follows every hop
 * by building each activity from the intent the one before it started, and it feeds results back
 * by hand. assertMainScreen checks a main-screen intent by resolving it through the package
 * manager.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.ads.BannerView;
import com.pribetro.Account;
import com.pribetro.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher. The last test is the app's start: from the launcher through the login that
 * the stored password allows to the main screen listing the cloud music folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends LibraryTestBase {

    @Test
    public void routesToTheWelcomeScreenWithoutAnAccountAndToTheMainScreenWithAToken() {
        Preferences prefs = Preferences.getPreferences(app);
        prefs.clear();
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // With no account the launcher starts WelcomeActivity and finishes itself.
        assertTrue(welcome.isFinishing());

        // With a saved token the launcher goes straight to the main screen, and afterwards the
        // stored password must be null.
        new Account(app, email, "secret1", "token").save(prefs);
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertMainScreen(main, false);
        assertNull(prefs.getAccount().getPassword());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startsFromTheLauncherAndLogsInByItselfWithTheStoredPassword() {
        Preferences prefs = Preferences.getPreferences(app);
        prefs.clear();
        // A password with no token makes the launcher add perform_login to the welcome screen's
        // intent.
        new Account(app, email, "secret1", null).save(prefs);

        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent screen = shadowOf(welcome).getNextStartedActivity();
        assertTrue(screen.getBooleanExtra("perform_login", false));
        assertTrue(welcome.isFinishing());
        WelcomeActivity welcomeScreen = Robolectric.buildActivity(WelcomeActivity.class, screen).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(welcomeScreen).getNextStartedActivityForResult();
        // The login screen is built from the intent the welcome screen started for a result, and
        // it logs in without any input.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, login.intent).setup().get();
        // The white link under Log in stands out on the login screen's window; the ad server's banner fills its frame.
        TypedArray window = account.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        Spanned link = (Spanned) ((TextView) account.findViewById(R.id.textViewPowered)).getText();
        // Reads the first foreground colour span of the link text; the link's luminance must be
        // more than 0.5 above the window background's on the 0 to 1 scale, so a white link on a
        // dark background passes.
        float linkLuminance = Color.luminance(link.getSpans(0, link.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertTrue(linkLuminance - Color.luminance(window.getColor(0, 0)) > 0.5f);
        BannerView banner = (BannerView) ((FrameLayout) account.findViewById(R.id.adViewFrame)).getChildAt(0);
        // The banner load and the login both finish asynchronously and are polled; the login must
        // end with RESULT_OK and a stored token.
        await(banner::isAdLoaded);
        await(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertFalse(prefs.getAccount().getAuthToken() == null);

        // The login screen's own result intent is handed back to the welcome screen, which must
        // start the main screen and finish.
        shadowOf(welcomeScreen).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        Intent main = shadowOf(welcomeScreen).getNextStartedActivity();
        assertMainScreen(main, false);
        assertTrue(welcomeScreen.isFinishing());
        shadowOf(app).clearStartedServices();
        PlaylistBrowserActivity browser = Robolectric.buildActivity(PlaylistBrowserActivity.class, main).setup().get();
        // Runs the same four start-up services as the playlist browser test; the list must then
        // show the cloud playlist "Road".
        for (int i = 0; i < 4; i++) {
            PlaylistBrowserActivityTest.runNextService();
        }
        ListView list = (ListView) browser.findViewById(android.R.id.list);
        await(() -> list.getCount() == 1);
        assertEquals("Road", ((Cursor) list.getItemAtPosition(0)).getString(1));
    }

    /** The intent opens the main screen of this package, flagged as a new account or not. */
    static void assertMainScreen(Intent main, boolean isNew) {
        assertEquals("com.lanvilor.intent.action.MAIN", main.getAction());
        // Resolving the intent through the package manager checks that this action reaches
        // PlaylistBrowserActivity, not only that the action string is right.
        assertEquals(PlaylistBrowserActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name);
        // A missing ACCOUNT_IS_NEW extra counts as false.
        assertEquals(isNew, main.getBooleanExtra("com.lanvilor.intent.extra.ACCOUNT_IS_NEW", false));
    }
}
