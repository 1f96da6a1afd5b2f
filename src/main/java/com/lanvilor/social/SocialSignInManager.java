/*
 * Coordinates social sign-in for one activity. The constructor registers one Google and one
 * Facebook provider and gives each the same internal signInCallback. initSignIn starts one
 * provider and remembers it, so the host's onActivityResult calls reach it. A token from a
 * provider starts a SocialAsyncTask that reports to the caller's ISocialAuthCallback. Expected
 * order: construct, initSignIn, forward activity results, then destroy.
 */
package com.lanvilor.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvilor.sdk.models.Sdk4User;
import com.lanvilor.sdk.wrapper.Api;

import java.util.HashMap;
import java.util.Map;

public class SocialSignInManager {

    private final Map<SignInProviderType, IOAuthSignInProvider> signInProvidersMap;
    private IOAuthSignInProvider currentSignInProvider;
    private ISocialAuthCallback socialAuthCallback;
    private Api api;
    private ProgressDialog mConnectionProgressDialog;
    private SocialAsyncTask mAsyncTask;
    private Activity activity;

    public SocialSignInManager(Activity activity, ISocialAuthCallback callback, Api api) {
        this.api = api;
        this.activity = activity;
        this.socialAuthCallback = callback;

        signInProvidersMap = new HashMap<>();
        signInProvidersMap.put(SignInProviderType.FACEBOOK, new FacebookOAuthSignInProvider());
        signInProvidersMap.put(SignInProviderType.GOOGLE, new GoogleOAuthSignInProvider());
        // The anonymous signInCallback field is already set here, because field initializers run
        // before the constructor body whatever their textual position.
        initProviders(activity);

        // Progress dialog to display when we connect
        mConnectionProgressDialog = new ProgressDialog(activity);
        mConnectionProgressDialog.setMessage("Signing in...");
    }

    public void initSignIn(Activity activity, SignInProviderType signInProviderType) {
        IOAuthSignInProvider signInProvider = getSignInProvider(signInProviderType);
        // The provider is started before it becomes current, and an unknown type throws before
        // currentSignInProvider changes.
        signInProvider.initSignIn(activity);
        this.currentSignInProvider = signInProvider;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentSignInProvider != null) {
            currentSignInProvider.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e("SocialSignInManager", "onActivityResult called with no current SignInProvider");
        }
    }

    /**
     * Cancels a running SocialAsyncTask, so its callbacks and onPostExecute do not run. It then
     * drops the dialog and activity references and lets every provider cancel its own pending
     * work.
     */
    public void destroy() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        if (mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.hide();
        }
        mConnectionProgressDialog = null;
        activity = null;
        // destroy all
        for (IOAuthSignInProvider signInProvider : signInProvidersMap.values()) {
            signInProvider.destroy();
        }
    }

    private void initProviders(Context context) {
        // iterate all sign in providers and provide SignInCallback
        for (IOAuthSignInProvider signInProvider : signInProvidersMap.values()) {
            signInProvider.init(context, signInCallback);
        }
    }

    private IOAuthSignInProvider getSignInProvider(SignInProviderType signInProviderType) {
        // Both enum values are registered in the constructor, so this throws only for a null type.
        if (!signInProvidersMap.containsKey(signInProviderType)) {
            throw new IllegalArgumentException("No IOAuthSignInProvider for provider: " + signInProviderType);
        }
        return signInProvidersMap.get(signInProviderType);
    }


    private final ISignInCallback signInCallback = new ISignInCallback() {
        @Override
        public void onTokenReceived(String token, SignInProviderType signInProviderType) {
            // Each token builds a new task that uses the stored activity as context and the shared
            // progress dialog, and it replaces any earlier task in mAsyncTask.
            mAsyncTask = new SocialAsyncTask(activity, api, mConnectionProgressDialog, socialAuthCallback, signInProviderType, token);
            mAsyncTask.execute();
        }

        @Override
        public void onCancel() {
            // A cancelled picker is only logged; the ISocialAuthCallback hears nothing.
            Log.w("SocialSignInManager", "Cancel");
        }

        @Override
        public void onError(Exception e) {
            Log.e("SocialSignInManager", "Error: " + e.getMessage(), e);
            socialAuthCallback.onAuthFailed(e);
        }
    };

    /**
     * Called by providers: onTokenReceived continues to the server exchange, onCancel is logged
     * only and onError goes straight to onAuthFailed.
     */
    public interface ISignInCallback {
        void onTokenReceived(String token, SignInProviderType signInProviderType);

        void onCancel();

        void onError(Exception e);
    }

    public enum SignInProviderType {
        GOOGLE, FACEBOOK
    }

    /**
     * The manager calls init once per provider in its constructor, initSignIn per attempt,
     * onActivityResult for the current provider, and destroy on every provider.
     */
    public interface IOAuthSignInProvider {
        void init(Context context, ISignInCallback signInCallback);

        void initSignIn(Activity activity);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void destroy();
    }

    public interface ISocialAuthCallback {
        /**
         * login receives the email of the user fetched after the token exchange.
         */
        void onAuthSuccess(String login, String token, Sdk4User user);

        void onAuthFailed(Exception ex);
    }
}
