/*
 * Implements the account authenticator that the framework calls for this app's account type, plus
 * static helpers over one shared AccountManager. The helpers store, read and invalidate two token
 * kinds on an account. The auth token is kept under the type from the oauth_token_type resource,
 * and the access token under "accesstokentype", which getOAuthToken normalises on both write and
 * read. addAccount, and getAuthToken when no token is stored, return an intent from the provider
 * set by setAccountActivity, so that provider must be set before the framework calls them.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.wrapper.R;

import java.io.IOException;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating accounts.
 */
public class Authenticator extends AbstractAccountAuthenticator {
	// Authentication Service context
	private final Context mContext;

	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	public static final String PARAM_IS_RELOGIN = "isRelogin";

	/**
	 * Both types are read from string resources through PackageUtils on every call rather than
	 * cached.
	 */
	private static String ACCOUNT_TYPE(){return PackageUtils.getString(R.string.account_type);}
	private static String AUTHTOKEN_TYPE(){return PackageUtils.getString(R.string.oauth_token_type);}

	private static AccountManager sAccountManager = null;
	private static IAccountActivityProvider accountActivityProvider;
	
	public static IAccountActivityProvider getAccountActivity() {
		return accountActivityProvider;
	}

	public static void setAccountActivity(IAccountActivityProvider accountActivity) {
		accountActivityProvider = accountActivity;
	}

	/**
	 * Created once from the application context; synchronized so that concurrent first callers
	 * share one instance.
	 */
	public static synchronized AccountManager getAccountManager() {
		if (sAccountManager == null) {
			sAccountManager = AccountManager.get(PackageUtils.getAppContext());
		}
		return sAccountManager;
	}

	/**
	 * Empty or null input gives null. A value starting with "oauth_token" is treated as a query
	 * string: "oauth_token=abc&x=1" gets a placeholder scheme and host so Uri can parse it, giving
	 * "abc". Any other value is returned unchanged.
	 */
	private static String getOAuthToken(String token) {
		if (TextUtils.isEmpty(token)) {
			token = null;
		} else if (token.startsWith("oauth_token")) {
			token = "scheme://domain?" + token;
			token = Uri.parse(token).getQueryParameter("oauth_token");
		}
		return token;
	}

	/**
	 * peekAuthToken returns only the stored token without calling the authenticator, so this may
	 * be null.
	 */
	public static String getAuthToken(Account account) {
		return getAccountManager().peekAuthToken(account, AUTHTOKEN_TYPE());	}

	public static String getAccessToken(Account account) {
		return getOAuthToken(getAccountManager().peekAuthToken(account, "accesstokentype"));	}

	/**
	 * The account is looked up again by name, so a removed account throws "Account removed"
	 * instead of requesting a token. A null or empty name resolves to whichever account
	 * getAccountFromAccountManager picks. blockingGetAuthToken blocks and must not run on the main
	 * thread, and notifyAuthFailure true lets the framework notify the user when credentials are
	 * needed.
	 */
	public static String getAuthTokenOrThrow(Account account)
			throws AuthenticatorException, OperationCanceledException, IOException {
		if (account != null && (account = Authenticator.getAccount(account.name)) != null)
			return getAccountManager().blockingGetAuthToken(account, AUTHTOKEN_TYPE(), true);

		throw new AuthenticatorException("Account removed");
	}

	/**
	 * Works like getAuthTokenOrThrow for the access token type, with the result normalised by
	 * getOAuthToken.
	 */
	public static String getAccessTokenOrThrow(Account account)
			throws AuthenticatorException, OperationCanceledException, IOException {
		if (account != null && (account = Authenticator.getAccount(account.name)) != null)
			return getOAuthToken(getAccountManager().blockingGetAuthToken(account, "accesstokentype", true));

		throw new AuthenticatorException("Account removed");
	}

	public static void setAuthToken(Account account, String authToken) {
		getAccountManager().setAuthToken(account, AUTHTOKEN_TYPE(), authToken);
	}

	public static void setAccessToken(Account account, String accessToken) {
		getAccountManager().setAuthToken(account, "accesstokentype", getOAuthToken(accessToken));
	}

	/**
	 * Invalidation works by account type and token string, so both invalidate methods use the same
	 * call.
	 */
	public static void invalidateAuthToken(String authToken) {
		getAccountManager().invalidateAuthToken(ACCOUNT_TYPE(), authToken);
	}

	public static void invalidateAccessToken(String accessToken) {
		getAccountManager().invalidateAuthToken(ACCOUNT_TYPE(), accessToken);
	}


	public static void removeAccount(Account account) {
		getAccountManager().removeAccount(account, null, null);
	}

	public static Account[] getAccounts() {
		return getAccountManager().getAccountsByType(ACCOUNT_TYPE());
	}

	/**
	 * With a name, returns the first case-insensitive match or null. With a null or empty name,
	 * returns the first account holding a stored auth token, else the first account; for example,
	 * accounts a (no token) and b (token) give b. No accounts of the type gives null.
	 */
	public static Account getAccountFromAccountManager(String username) {
		Account[] accounts = getAccounts();
		if (accounts != null && accounts.length > 0) {
			for (Account account : accounts) {
				if (TextUtils.isEmpty(username)) {
					String authToken = getAuthToken(account);
					if (!TextUtils.isEmpty(authToken))
						return account;
				} else if (username.equalsIgnoreCase(account.name)) {
					return account;
				}
			}

			if (TextUtils.isEmpty(username)) {
				return accounts[0];
			}
		}

		return null;
	}

	/**
	 * The account is added with no password or extras, and the constructed Account is returned
	 * whatever addAccountExplicitly reports.
	 */
	public static Account addAccount(String username) {
		Account account = new Account(username, ACCOUNT_TYPE());
		getAccountManager().addAccountExplicitly(account, null, null);
		return account;
	}

	public static Account getAccount(String username) {
		return getAccountFromAccountManager(username);
	}

	public static Account getAccount() {
		return getAccountFromAccountManager(null);
	}

    /**
     * Interface for get account intent
     */
	public static interface IAccountActivityProvider {
		/**
		 * Gets account activity intent
		 * @return the account activity intent
		 */
		Intent getAccountActivityIntent();
	}

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
        String accountType, String authTokenType, String[] features,
        Bundle options) {
        // The framework starts the returned KEY_INTENT. The response object travels in the intent
        // so the started activity can deliver the result.
        Log.v("Authenticator", "addAccount()");
        final Intent intent = getAccountActivity().getAccountActivityIntent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
        Account account, Bundle options) {
        Log.v("Authenticator", "confirmCredentials()");
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.v("Authenticator", "editProperties()");
        // Property editing is not supported; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
    		Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Log.v("Authenticator", "getAuthToken()");

        // If the caller requested an authToken type we don't support, then
        // return an error
        if (!authTokenType.equals(AUTHTOKEN_TYPE())) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        final AccountManager am = getAccountManager();
        // Only the auth token type reaches this point; requests for "accesstokentype" get the
        // error bundle above.
        String authToken = am.peekAuthToken(account, authTokenType);

        // Return the stored token if there is one
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE());
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        
        // If we get here, then there is no stored token - so we need to
        // re-prompt the user for their credentials. We do that by returning
        // the intent of the account activity.
        final Intent intent = getAccountActivity().getAccountActivityIntent();
        // The account name and token type go to the activity as extras along with the response, so
        // the activity can return the new token to the waiting caller.
        intent.putExtra(Authenticator.PARAM_USERNAME, account.name);
        intent.putExtra(Authenticator.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
    	Log.v("Authenticator", "getAuthTokenLabel()");
    	// null means we don't support multiple authToken types
    	return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
    		Account account, String[] features) {
    	Log.v("Authenticator", "hasFeatures()");
    	// This call is used to query whether the Authenticator supports
    	// specific features. We always return false (no) for any queries.
    	final Bundle result = new Bundle();
    	result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
    		Account account, String authTokenType, Bundle options) throws NetworkErrorException {
    	Log.v("Authenticator", "updateCredentials()");
    	return null;
    }
}
