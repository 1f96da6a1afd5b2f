/*
 * Tests the welcome screen's pages, ads and buttons, its automatic login and its social sign-in.
 * Each test clears the stored Preferences first and then sets up exactly the account state it
 * needs. Activities started for a result are answered by hand through receiveResult, and
 * asynchronous steps are polled with await. The Google sign-in test also opens the main screen and
 * runs its four start-up services to check that the music folder gets set.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.AccountPicker;
import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.ads.BannerView;
import com.lanvilor.music.ads.InterstitialPlacement;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.nordenor.android.sdk.AdClientSdkActivity;
import com.pribetro.Account;
import com.pribetro.Preferences;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends LibraryTestBase {

    @Test
    public void showsTheFeaturesAndTheLoginInterstitialAndLeadsToLoginRegistrationAndTheSite() throws Exception {
        Preferences.getPreferences(app).clear();
        // The saved previous username is what the login button later passes on under "user".
        Preferences.getPreferences(app).getSharedPreferences().edit().putString("prev_username", email).commit();
        Properties_ properties = new Properties_(app);
        properties.interstitialsEnabled().put(true);
        properties.interstitialsFlows().put("{login=true}");
        // Interstitials are switched on for the login flow, and updatePlacements reads the
        // properties just written, so the screen starts the interstitial when it opens.
        InterstitialPlacement.updatePlacements(properties);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The interstitial starts asynchronously: peek waits without consuming the intent, and
        // getNext then consumes it for the check.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AdClientSdkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewFrame)).getChildAt(0) instanceof BannerView);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_view_pager);
        // The pager has four feature pages and the dots row has one dot per page.
        assertEquals(4, pager.getAdapter().getCount());
        TextView feature = (TextView) pager.getChildAt(0).findViewById(R.id.textView1);
        assertEquals("Keep all your music in the cloud with Music", feature.getText().toString());
        pager.beginFakeDrag();
        // A fake drag by minus 1.5 page widths pulls the pager toward later pages; the test then
        // expects the dot at index 1 to use dot_active.
        pager.fakeDragBy(-1.5f * pager.getWidth());
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.welcome_dots_layout);
        assertEquals(4, dots.getChildCount());
        assertEquals(R.drawable.dot_active, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.buttonAuth).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the previous username from preferences.
        assertEquals(email, login.getStringExtra("user"));
        activity.findViewById(R.id.buttonRegisterMode).performClick();
        assertEquals(NewAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.textViewPowered).performClick();
        // The powered-by text opens a web address as the data of the started intent.
        assertEquals("http://localhost", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterACancelledAutoLoginTheLoginButtonOpensTheLoginScreen() {
        Preferences prefs = Preferences.getPreferences(app);
        prefs.clear();
        // A saved account with a password and no token, together with perform_login, makes the
        // screen start the login screen for a result as soon as it opens.
        new Account(app, email, "secret1", null).save(prefs);
        Intent auto = new Intent(app, WelcomeActivity.class).putExtra("perform_login", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, auto).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The automatic login is cancelled; afterwards the login button must still open
        // AccountActivity for a result.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.buttonAuth).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void googleSignInOpensTheMainScreenAndAFailedFacebookSignInShowsWhy() {
        Preferences prefs = Preferences.getPreferences(app);
        prefs.clear();
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.google.android.gms";
        picker.activityInfo.name = "AccountChooser";
        // Registers a resolver entry for the account-picker action, so the sign-in button finds an
        // activity to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AccountPicker.ACTION_CHOOSE_ACCOUNT), picker);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // A random address gives each run an account the server has not seen before.
        String user = UUID.randomUUID() + "@gmail.example";
        activity.findViewById(R.id.btnLoginGp).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, user));
        // Sign-in finishes asynchronously, so the test polls until the screen is finishing before
        // it reads the started intent.
        await(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        WelcomeTest.assertMainScreen(main, false);
        // The stored account's login must be the picked address.
        assertEquals(user, prefs.getAccount().getLogin());
        // the main screen's first sync finds or creates the music folder, which social sign-in leaves unset
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(PlaylistBrowserActivity.class, main).setup();
        // Runs the main screen's four start-up services in order, as the playlist browser tests
        // do.
        for (int i = 0; i < 4; i++) {
            PlaylistBrowserActivityTest.runNextService();
        }
        // The music root starts unset after social sign-in and must become non-zero once these
        // services have run.
        await(() -> prefs.getMusicRoot() != 0);

        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.btnLoginFb).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, facebook.intent.getAction());
        // An OK result with an empty intent carries no sign-in data, so the screen must show the
        // "Login failed" toast.
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
    }
}
