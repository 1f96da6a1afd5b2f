package com.lanvilor.sdk.client;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * This class holds the authentication data for a client,
 * such as the acquired tokens for further usage.
 *
 */
public class AuthenticationHolder {
    private final Context context;
    private String mAuthToken;
    private Boolean mAuthUpdating = false;
    private String mRestConsumerKey;
    private String mRestConsumerKeySecret;
   
   /**
    * Creates a holder that keeps the auth token in the default shared preferences
    * of the given context.
    */
   public AuthenticationHolder(Context context) {
        super();
       this.context = context;
   }
      
    public synchronized void setAuthToken(final String authToken) {
        this.mAuthToken = authToken;

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("com.lanvilor.sdk.AUTH_TOKEN", authToken)
                .commit();
    }

    /**
    * Gets the auth token stored in the default shared preferences.
    */
    public synchronized String getAuthToken() {

        mAuthToken = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.lanvilor.sdk.AUTH_TOKEN", null);
        return mAuthToken;
    }

    /**
    * Sets the consumer key and secret.
    *
    * @param consumerKey The consumer key
    * @param consumerKeySecret The consumer secret
    */
   public synchronized void setRestConsumerKey(String consumerKey, String consumerKeySecret) {
        this.mRestConsumerKey = consumerKey;
        this.mRestConsumerKeySecret = consumerKeySecret;
    }

    public String getRestConsumerKey() {
        return mRestConsumerKey;
    }

    public String getRestConsumerKeySecret() {
        return mRestConsumerKeySecret;
    }

   /**
    * Checks if the client is currently updating the authentication tokens.
    *
    * @return boolean True if we currently in the process of updating the client
    * tokens.
    */
   public boolean isAuthUpdating() {
      return mAuthUpdating;
   }

     /**
     * Set auth updating value. If value changes from true to false, then
     * notify all the currently waiting threads.
      *
     * @param value The new value.
     */
    public synchronized void setAuthUpdating(final boolean value) {
        if (mAuthUpdating != value) {
            mAuthUpdating = value;

            if (!value) {
                try {
                    notifyAll();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Checks if the client is currently in the process of authentication.
     * If {@link #isAuthUpdating()} is true, then we suspend and wait for
     * update completion.
     *
      * @return {@code true} if authentication was completed successfully,
     *         otherwise - {@code false}
     */
    public synchronized boolean checkAuthComplete() {
        if (isAuthUpdating()) {
            try {
                wait();
            } catch (InterruptedException ignore) {
                return false;
            }
        }

        return !TextUtils.isEmpty(getAuthToken());
    }
}
