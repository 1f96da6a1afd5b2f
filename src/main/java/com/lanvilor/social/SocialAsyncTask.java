/*
 * Finishes a social sign-in in the background. It exchanges the Google or Facebook token for the
 * service's own token through Api, then fetches the user and the application settings, stores them
 * with PropertiesUtils.put and records a login event. A progress dialog covers the work.
 * onPostExecute reports either onAuthSuccess with the user's email, the service token and the
 * user, or onAuthFailed with the stored ForsharedSdkException.
 */
package com.lanvilor.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4Settings;
import com.lanvilor.sdk.models.Sdk4User;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PropertiesUtils;

public class SocialAsyncTask extends AsyncTask<Object, Object, String> {

    private Context mContext;
    private Api mApi;
    private String mTokenSoc;
    private Sdk4User mUser;
    private ProgressDialog mProgress;
    private SocialSignInManager.ISocialAuthCallback mSocialAuthCallback;
    private SocialSignInManager.SignInProviderType mTokenType;
    /**
     * Set when any SDK call in doInBackground throws; onPostExecute reports failure whenever it is
     * non-null.
     */
    private ForsharedSdkException forsharedSdkException = null;

    public SocialAsyncTask(Context context, Api api, ProgressDialog progressDialog, SocialSignInManager.ISocialAuthCallback callback,
                           SocialSignInManager.SignInProviderType socialType, String token) {
        this.mContext = context;
        this.mApi = api;
        this.mProgress = progressDialog;
        this.mTokenSoc = token;
        this.mTokenType = socialType;
        this.mSocialAuthCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        // A dialog that was passed in but is not showing is replaced by a new indeterminate,
        // non-cancelable one with no title or message.
        if (mProgress == null || !mProgress.isShowing())
            mProgress = ProgressDialog.show(mContext, null, null, true, false);
    }

    @Override
    protected String doInBackground(Object... params) {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        String tokenForshared = null;

        try {
            // The service token is fetched first; the user and settings requests that follow run
            // only if it succeeded.
            switch (mTokenType) {
                case GOOGLE:
                    tokenForshared = mApi.authTokenGoogle(mTokenSoc);
                    break;
                case FACEBOOK:
                    tokenForshared = mApi.authTokenFacebook(mTokenSoc);
                    break;
                default:
                    break;
            }

            mUser = mApi.user().get();
            // Request application settings
            final Sdk4Settings cloudSettings = mApi.settings().get();
            // Storing the settings also starts Google Analytics and sends ACTION_CONFIG_LOADED, so
            // the login event below follows that initialization.
            PropertiesUtils.put(mContext.getApplicationContext(), cloudSettings);

            switch (mTokenType) {
                case GOOGLE:
                    GoogleAnalyticsUtils.eventAction(mContext.getClass().getName(), "Account", "Login - Google");
                    break;
                case FACEBOOK:
                    GoogleAnalyticsUtils.eventAction(mContext.getClass().getName(), "Account", "Login - Facebook");
                    break;
                default:
                    break;
            }
        } catch (ForsharedSdkException ex) {
            forsharedSdkException = ex;
        }

        return tokenForshared;
    }

    @Override
    protected void onCancelled() {
        // A cancelled sign-in gets no onPostExecute, so its dialog is closed here.
        mProgress.dismiss();
    }

    @Override
    protected void onPostExecute(String tokenFs) {
        mProgress.dismiss();
        // Success depends on mUser having been set, which happens whenever no
        // ForsharedSdkException was caught.
        if (forsharedSdkException == null)
            mSocialAuthCallback.onAuthSuccess(mUser.getEmail(), tokenFs, mUser);
        else
            mSocialAuthCallback.onAuthFailed(forsharedSdkException);
    }
}
