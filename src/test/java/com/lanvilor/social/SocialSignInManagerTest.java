/*
 * Drives social sign-in end to end against an SDK API from RunningSdkApi. The Google path starts
 * the account picker intent and the Facebook path the login intent. Each result is fed back
 * through onActivityResult, and the test waits for the shared callback, which records either the
 * login or the failure. A second test runs SocialAsyncTask directly with a token the server
 * refuses and expects an AuthenticationException.
 */
package com.lanvilor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.AccountPicker;
import com.lanvilor.music.sdk.RunningSdkApi;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.models.Sdk4User;
import com.lanvilor.sdk.wrapper.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInManagerTest {

    private Api api;
    private Activity activity;
    /**
     * Set only by the callback and polled by waitForCallback, so both must be null before a
     * sign-in is awaited.
     */
    private String email;
    private Exception failure;

    private final SocialSignInManager.ISocialAuthCallback callback = new SocialSignInManager.ISocialAuthCallback() {
        @Override
        public void onAuthSuccess(String login, String token, Sdk4User user) {
            email = login;
        }

        @Override
        public void onAuthFailed(Exception ex) {
            failure = ex;
        }
    };

    @Before
    public void setUp() throws Exception {
        api = RunningSdkApi.start();
        // Robolectric's setup takes the activity through creation to resumed, so it can start the
        // sign-in intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls until the callback has set email or failure. Each round idles the main looper so
     * posted results run, then sleeps 20 ms to let background work finish. The test fails with no
     * callback after 10000 ms.
     */
    private void waitForCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (email == null && failure == null) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void googleAndFacebookSignInReachTheCallbackWithTheUsersEmail() throws Exception {
        // Registers an activity for the picker action so the package manager can resolve the
        // intent the manager starts.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.google.android.gms";
        picker.activityInfo.name = "AccountChooser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(AccountPicker.ACTION_CHOOSE_ACCOUNT), picker);
        SocialSignInManager manager = new SocialSignInManager(activity, callback, api);
        ShadowActivity shadowActivity = shadowOf(activity);

        // A random address each run, so the email the callback reports can only have come from
        // this result.
        String googleUser = UUID.randomUUID() + "@gmail.example";
        manager.initSignIn(activity, SocialSignInManager.SignInProviderType.GOOGLE);
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, chooser.intent.getAction());
        // Reuses the captured request code, as the system does when it returns an activity result.
        manager.onActivityResult(chooser.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, googleUser));
        waitForCallback();
        assertEquals(null, failure);
        assertEquals(googleUser, email);

        // email is reset so waitForCallback waits for the Facebook result instead of returning at
        // once.
        email = null;
        String facebookUser = UUID.randomUUID() + "@facebook.example";
        manager.initSignIn(activity, SocialSignInManager.SignInProviderType.FACEBOOK);
        ShadowActivity.IntentForResult login = shadowActivity.getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        manager.onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_EMAIL, facebookUser));
        waitForCallback();
        assertEquals(null, failure);
        assertEquals(facebookUser, email);
        manager.destroy();
    }

    @Test
    public void aTokenTheServerRefusesEndsInOnAuthFailed() throws Exception {
        // Runs the task directly, without a manager, so only the server's answer to the token
        // decides which callback runs.
        new SocialAsyncTask(activity, api, null, callback, SocialSignInManager.SignInProviderType.GOOGLE,
                "never-issued").execute();
        waitForCallback();
        assertNotNull(failure);
        assertTrue(failure instanceof AuthenticationException);
    }
}
