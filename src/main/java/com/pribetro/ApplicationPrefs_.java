package com.pribetro;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Wraps the "ApplicationPrefs" SharedPreferences file (see
 * com.lanvilor.sdk.wrapper.prefs.ApplicationPrefs). The key is spelled like the method name.
 */
public final class ApplicationPrefs_ extends SharedPreferencesHelper {

	public ApplicationPrefs_(Context context) {
		super(context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE));
	}

	/**
	 * 0 until the first JSCount update is sent.
	 */
	public LongPrefField lastTimeUpdateJsCount() {
		return longField("lastTimeUpdateJsCount", 0L);
	}
}
