/*
 * Runs the Google part of social sign-in. initSignIn opens the Google account picker, and the host
 * must forward activity results to onActivityResult. A picked account name leads to resolveToken,
 * which starts a background GetTokenTask when online. The task either hands the token to the
 * shared ISignInCallback or, for a user-recoverable failure, opens the recovery screen whose OK
 * result retries the token call. init must come before initSignIn, since the callback and
 * application context it stores are used throughout, and destroy cancels a pending token request.
 */
package com.lanvilor.social;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvilor.sdk.client.ConnectivityUtils;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleOAuthSignInProvider implements SocialSignInManager.IOAuthSignInProvider {

    /**
     * Request codes given to startActivityForResult; onActivityResult acts on
     * REQUEST_CODE_PICK_ACCOUNT and REQUEST_CODE_RECOVER_FROM_AUTH_ERROR.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    private static final int REQUEST_CODE_GPS_CHECK_FAILED = 1002;
    /**
     * Scope string in the "oauth2:" form that GoogleAuthUtil.getToken takes, asking for profile
     * and email access.
     */
    private static final String SCOPE = "oauth2:profile email";

    /**
     * Set from the picker result and kept, so a retry after the recovery screen asks for a token
     * for the same account.
     */
    private String mAccountName;

    /**
     * Set by initSignIn; GetTokenTask needs it to launch the recovery intent, so it is null before
     * the first initSignIn.
     */
    private Activity activity;
    private Context context;
    private SocialSignInManager.ISignInCallback signInCallback;
    private GetTokenTask getTokenTask;

    @Override
    public void init(Context context, SocialSignInManager.ISignInCallback signInCallback) {
        // The application context is kept because it is used from the background token call and
        // outlives the activity that started sign-in.
        this.context = context.getApplicationContext();
        this.signInCallback = signInCallback;
    }

    @Override
    public void initSignIn(Activity activity) {
        this.activity = activity;
        pickUserAccount(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, and a picker result that is neither OK nor
        // CANCELED leads to no callback.
        switch (requestCode) {
            case REQUEST_CODE_PICK_ACCOUNT:
                // Receiving a result from the AccountPicker
                if (resultCode == Activity.RESULT_OK) {
                    mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // With the account name acquired, go get the auth token
                    resolveToken();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The account picker dialog closed without selecting an account.
                    signInCallback.onCancel();
                }
                break;
            case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
                // A non-OK result from the recovery screen ends the attempt without any callback.
                if (resultCode == Activity.RESULT_OK) {
                    resolveToken();
                }
                break;
        }
    }

    @Override
    public void destroy() {
        // A cancelled AsyncTask skips onPostExecute, so no callback fires afterwards; clearing the
        // field lets a later resolveToken start a new task.
        if (getTokenTask != null) {
            getTokenTask.cancel(true);
            getTokenTask = null;
        }
    }

    private void pickUserAccount(Activity activity) {
        // Limiting the picker to "com.google" accounts keeps it to Google accounts, and passing
        // false for the always-prompt flag lets the picker be skipped when only one account
        // exists.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        // Check that some activity can handle the account picker
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        } else {
            // Reached when nothing can handle the picker intent. If Play services report SUCCESS
            // the failure is only logged; otherwise the services error dialog is shown, and
            // getErrorDialog may return null for results it cannot resolve.
            int availabilityResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (availabilityResult == ConnectionResult.SUCCESS) {
                Log.e("GoogleSignInProvider", "Cannot resolve activity for choose account, but GPS is available");
            } else {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(availabilityResult, activity, REQUEST_CODE_GPS_CHECK_FAILED);
                if (errorDialog != null) errorDialog.show();
            }
        }
    }

    private void resolveToken() {
        // We have an account name, now we can login and get the requested token
        if (mAccountName == null) {
            // Error: No Account Name specified
            signInCallback.onError(new Exception("No Account Name specified"));
        } else {
            // Attempt to retrieve token un-blocking
            if (ConnectivityUtils.isOnline(context)) {
                // While a token request runs, a second call does nothing, so at most one
                // GetTokenTask exists at a time.
                if (getTokenTask == null) {
                    getTokenTask = new GetTokenTask(mAccountName, SCOPE);
                    getTokenTask.execute();
                }
            } else {
                // network not available
                signInCallback.onError(new NotAllowedConnectionException(0));
            }
        }
    }

    /**
     * Fetches the token off the main thread; any exception is stored instead of thrown, so
     * onPostExecute on the main thread decides between success, recovery and error.
     */
    private class GetTokenTask extends AsyncTask<Void, Void, String> {
        private String mEmail;
        private String mScope;

        private Exception exception;

        GetTokenTask(String email, String scopes) {
            this.mScope = scopes;
            this.mEmail = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(context, mEmail, mScope);
            } catch (Exception e) {
                exception = e;
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            // Cleared first so the retry after the recovery screen can start a fresh task.
            getTokenTask = null;

            if (exception == null) {
                signInCallback.onTokenReceived(token, SocialSignInManager.SignInProviderType.GOOGLE);
            } else {
                // UserRecoverableAuthException carries an intent for a screen where the user can
                // fix the problem, for example by granting consent; its result returns through
                // onActivityResult.
                if (exception instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, but user can fix this
                    UserRecoverableAuthException e = (UserRecoverableAuthException) exception;
                    Intent fixAuthErrorIntent = e.getIntent();
                    activity.startActivityForResult(fixAuthErrorIntent, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                } else {
                    signInCallback.onError(exception);
                }
            }
        }
    }

}
