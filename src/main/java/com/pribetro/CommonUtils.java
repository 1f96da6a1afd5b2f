/*
 * Static helpers: unboxing a collection of Long into a long array, and building the path of the
 * log file AppLog is writing.
 */
package com.pribetro;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

public class CommonUtils {

	/**
	 * Unboxes in iteration order; an empty collection gives an empty array and a null element
	 * throws NullPointerException.
	 */
	public static long[] convertLongs(Collection<Long> values) {
		long[] result = new long[values.size()];
		int i = 0;
		for (Long value : values) {
			result[i++] = value;
		}
		return result;
	}

	/**
	 * The file AppLog writes in this process. Throws when AppLog has written nothing yet.
	 */
	public static String getLogFilePath(Context context) throws IOException {
		// A null or empty name means nothing logged yet; the context argument is unused.
		if (TextUtils.isEmpty(AppLog.getLogFileName())) {
			throw new FileNotFoundException("No log file");
		}
		return new File(AppLog.getLogFolder(), AppLog.getLogFileName()).getPath();
	}
}
