/*
 * Holds the account's login, password, token and three flags in memory and moves them to and from
 * the SharedPreferences that Preferences hands out. restore reads every key, defaulting strings to
 * null and flags to false; save writes every field plus accountConfigured in one commit, so the
 * keys in both methods must stay spelled alike. clearPassword alone writes at once, without save.
 */
package com.pribetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The signed-in account, kept in the default SharedPreferences through Preferences. Setters change
 * only this instance; save writes it and marks the account as configured.
 */
public class Account {

	private String mLogin;
	private String mPassword;
	private String mAuthToken;
	private boolean mPremium;
	private boolean mVerified;
	private boolean mSyncUserSeparationSignaled;

	public Account(Preferences prefs) {
		restore(prefs);
	}

	/**
	 * The context is not used here; the three flags start false, and nothing reaches storage until
	 * save is called.
	 */
	public Account(Context context, String login, String password, String authToken) {
		mLogin = login;
		mPassword = password;
		mAuthToken = authToken;
	}

	public void restore(Preferences prefs) {
		SharedPreferences sp = prefs.getSharedPreferences();
		mLogin = sp.getString("login", null);
		mPassword = sp.getString("password", null);
		mAuthToken = sp.getString("authToken", null);
		mPremium = sp.getBoolean("account_premium", false);
		mVerified = sp.getBoolean("account_verified", false);
		mSyncUserSeparationSignaled = sp.getBoolean("syncUserSeparationSignaled", false);
	}

	/**
	 * commit writes synchronously, so a caller on the main thread waits for the disk;
	 * accountConfigured is written on every save but never read in this class.
	 */
	public void save(Preferences prefs) {
		prefs.getSharedPreferences().edit()
				.putBoolean("accountConfigured", true)
				.putString("login", mLogin)
				.putString("password", mPassword)
				.putString("authToken", mAuthToken)
				.putBoolean("account_premium", mPremium)
				.putBoolean("account_verified", mVerified)
				.putBoolean("syncUserSeparationSignaled", mSyncUserSeparationSignaled)
				.commit();
	}

	/**
	 * Only the password key is removed at once; other stored keys and any unsaved changes to this
	 * instance are left as they are.
	 */
	public void clearPassword(Preferences prefs) {
		mPassword = null;
		prefs.getSharedPreferences().edit().remove("password").commit();
	}

	public String getLogin() {
		return mLogin;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public void setAuthToken(String authToken) {
		mAuthToken = authToken;
	}

	public void setPremium(boolean premium) {
		mPremium = premium;
	}

	public void setVerified(boolean verified) {
		mVerified = verified;
	}

	/**
	 * One-way in this class: no method sets the flag back to false, though restore can still read
	 * false from storage.
	 */
	public void setSyncUserSeparationSignaled() {
		mSyncUserSeparationSignaled = true;
	}

	/**
	 * The app's versionName, or "" when the package cannot be found.
	 */
	public static String getVersionNumber(Context context) {
		// Flags 0 asks for the plain PackageInfo; only NameNotFoundException is caught, and it
		// yields the empty string.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
