/*
 * Keeps one process-wide settings object over the default SharedPreferences, holding the
 * configured account and two stored root ids. The first call to getPreferences builds it, moving a
 * legacy preferences file into place before the store is opened. Account, root and music-root
 * reads all go through the same store. clear wipes it and drops the cached Account.
 */
package com.pribetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class Preferences {

	/**
	 * Default SharedPreferences for the first Context given; every getter and setter reads or
	 * writes through it.
	 */
	final SharedPreferences mSharedPreferences;

	static Preferences sPreferences;
	private Context mContext;

    /**
     * Cached Account, reused by getAccount until clear sets it back to null.
     */
    private Account mAccount;

	private Preferences(Context mContext) {
        // Runs before the default store is opened; renameTo's result is ignored, so a missing old
        // file leaves nothing changed.
        handleLegacyPrefs();
		
		this.mContext = mContext;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

    private void handleLegacyPrefs() {
        File datadir = Environment.getDataDirectory();
        File oldPrefsFile = new File(datadir.getAbsolutePath() + "/data/com.lanvilor.music/shared_prefs/4sharedMusic.Main.xml");
        oldPrefsFile.renameTo(new File(datadir.getAbsolutePath() + "/data/com.lanvilor.music/shared_prefs/General.xml"));
    }

    /**
     * Synchronized so concurrent first calls build one instance; the Context passed on later calls
     * is ignored.
     */
    synchronized public static Preferences getPreferences(Context context) {
		if (sPreferences == null) {
			sPreferences = new Preferences(context);
		}
		return sPreferences;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}
	
	/**
	 * Returns null unless the "accountConfigured" flag is set; otherwise builds the Account once
	 * and calls restore on later calls so it reflects current stored values.
	 */
	public Account getAccount() {
		boolean configured = mSharedPreferences.getBoolean("accountConfigured", false);
		if (configured) { 
			if (mAccount == null) {
				mAccount = new Account(this);				
			} else {
				mAccount.restore(this);
			}
			
			return mAccount;
		} else {
			return null;
		}
	}
	
	public long getRoot() {
		return mSharedPreferences.getLong("root", 0);
	}

	public void setRoot(long root) {
		mSharedPreferences.edit().putLong("root", root).commit();
	}

    public long getMusicRoot() {
		return mSharedPreferences.getLong("musicRoot", 0);
	}

	public void setMusicRoot(long root) {
		mSharedPreferences.edit().putLong("musicRoot", root).commit();
	}
	
	/**
	 * After this, "accountConfigured" reads false, so getAccount returns null until the account is
	 * configured again.
	 */
	public void clear() {
		mSharedPreferences.edit().clear().commit();		
		mAccount = null;
	}
}
