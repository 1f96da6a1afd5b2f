/*
 * Subclass that assigns prefs in onCreate before the base service starts.
 */
package com.pribetro.jscount;

import com.pribetro.ApplicationPrefs_;

public final class JSCountService_ extends JSCountService {

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}

	private void init_() {
		prefs = new ApplicationPrefs_(this);
	}

}
