/*
 * Signs a user in with Facebook and hands the token, a cancel or an error to the ISignInCallback
 * stored by init. The order of calls matters: init must come first, because initSignIn reads the
 * stored context and callback. initSignIn then registers a fresh CallbackManager and opens the
 * login screen. The host activity must forward its onActivityResult so the manager can deliver the
 * outcome. destroy drops the manager, so results forwarded afterwards are ignored.
 */
package com.lanvilor.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanvilor.sdk.client.ConnectivityUtils;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;

import java.util.Collections;

/**
 * Facebook sign-in: the Facebook login screen supplies a user access token for the "email"
 * permission. Results reach the caller only through the ISignInCallback given to init.
 */
public class FacebookOAuthSignInProvider implements SocialSignInManager.IOAuthSignInProvider {

    /**
     * Holds the application context taken in init, so the provider never retains the caller's
     * Activity.
     */
    private Context context;
    private SocialSignInManager.ISignInCallback signInCallback;
    /**
     * Created anew on each initSignIn. It is null before the first sign-in and after destroy, and
     * then onActivityResult does nothing.
     */
    private CallbackManager callbackManager;

    @Override
    public void init(Context context, SocialSignInManager.ISignInCallback signInCallback) {
        this.context = context.getApplicationContext();
        this.signInCallback = signInCallback;
    }

    @Override
    public void initSignIn(Activity activity) {
        // The offline check runs first, so the callback gets an error and no Facebook screen
        // opens.
        if (!ConnectivityUtils.isOnline(context)) {
            signInCallback.onError(new NotAllowedConnectionException(0));
            return;
        }
        // App initializes the SDK only when the Facebook app is installed; a second call does
        // nothing.
        FacebookSdk.sdkInitialize(context);
        // A new manager per attempt, so a result is routed to the callback registered for this
        // attempt.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Only the token string is passed on, tagged FACEBOOK so the callback can tell
                // which provider produced it.
                signInCallback.onTokenReceived(result.getAccessToken().getToken(),
                        SocialSignInManager.SignInProviderType.FACEBOOK);
            }

            @Override
            public void onCancel() {
                signInCallback.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                signInCallback.onError(e);
            }
        });
        // Login starts only after the callback is registered, so its result has a receiver.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void destroy() {
        callbackManager = null;
    }
}
