/*
 * Sends each message to logcat and, while logging is active, appends a timestamped entry to a file
 * in a logs folder in the app cache. initialize must be called with a Context before the first
 * file access, because the folder is resolved from it lazily. The folder path and file name are
 * cached in static fields after the first successful creation, so one file collects every entry of
 * the process. clearLogs deletes the files but keeps the cached name, and the next append
 * recreates the file through FileWriter.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLog {

	private static final String TAG = "APPLOG";
	/**
	 * SimpleDateFormat is not thread-safe, so both formatters are only reached from synchronized
	 * static methods.
	 */
	private static final DateFormat FILENAME_DATEFORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
	private static final DateFormat LOG_DATEFORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	private static Context mContext;
	private static boolean mActive = false;
	private static String mLogFolder = "";
	private static String mLogFileName = "";
	

	private synchronized static boolean checkLogFolder() {
		String logDirPath = mLogFolder;
		if (logDirPath == null || logDirPath.equals("")) {
			File appFolder = null;
			// API 8 and later use the external cache, which can be null when storage is
			// unavailable; in that case no folder is created and false is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				appFolder = mContext.getExternalCacheDir();
			else
				appFolder = mContext.getCacheDir();

			if (appFolder == null)
				return false;

			logDirPath = appFolder.getPath() +  File.separator + "logs";
		}

		File logDir = new File(logDirPath);
		if (!logDir.exists()) {
			// mkdir creates only the last level, so the cache directory itself must already exist.
			if (!logDir.mkdir()) {
				Log.e(TAG, "Create log folder fail: " + logDirPath);
				return false;
			}
		}
		
        // The path is cached only after the folder exists, so a failed attempt is retried on the
        // next call.
        if (mLogFolder == null || mLogFolder.equals(""))
        	mLogFolder = logDirPath;

		return true;
	}

	private static boolean createLogFile(String logFileName) {
		if (!checkLogFolder())
			return false;
		
		File file = new File(mLogFolder, logFileName);
		if (file.exists())
			return true;
		
		try {
			if (file.createNewFile())
				return true;
		} catch (IOException e) {
			Log.e(TAG, "Create log file fail: " + logFileName, e);
		}

		return false;
	}

	private static String newLogFileName() {
		Date now = new Date();
		return "log_" + FILENAME_DATEFORMAT.format(now) + ".log";
	}

	/**
	 * The name has the form log_yyyyMMdd_HHmmss.log. If file creation fails the name stays empty
	 * and null is returned, so the next call retries with a new timestamp.
	 */
	private synchronized static File getLogFile() {
		if (mLogFileName == null || mLogFileName.equals("")) {
			String logFileName = newLogFileName();
			if (createLogFile(logFileName))
				mLogFileName = logFileName; 
		}

		return (mLogFileName != null && !mLogFileName.equals("")) ? new File(mLogFolder, mLogFileName) : null;
	}

	/**
	 * Writes are dropped while inactive. Each entry opens the file in append mode, ends with a line
	 * separator and closes the file again, so no handle is kept between entries.
	 */
	private synchronized static void addToLogFile(String info) {
		if (!mActive)
			return;
		
		try {
			File file = AppLog.getLogFile();
			if (file != null) {
		        try (OutputStreamWriter streamWriter = new FileWriter(file, true)) {
		            streamWriter.write(info);
		            streamWriter.write(System.lineSeparator());
		            streamWriter.flush();
		        }
			}
			
		} catch (IOException e) {
			Log.e(TAG, "Add to log fail", e);
		}
	}
	
	public static void initialize(Context context) {
		mContext = context;
	}

	public static boolean getActive() {
		return mActive;
	}

	/**
	 * Only the switch to active writes the start entry; setting the current value again does
	 * nothing.
	 */
	public static void setActive(boolean value) {
		if (mActive != value) {
			mActive = value;
			if (mActive)
				info("Start loging");
		}
	}

	public static void clearLogs() {
		if (!checkLogFolder())
			return;
		
		File logFolder = new File(mLogFolder);
		if (!logFolder.isDirectory())
			return;
		
		File[] files = logFolder.listFiles();
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".log")) {
				file.delete();
			}
		}
	}

    private static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

	private synchronized static String getCurrentDatetime() {
		Date now = new Date();
		return LOG_DATEFORMAT.format(now);
	}

	/**
	 * Gives "<yyyy.MM.dd HH:mm:ss> - INFO (threadName): text". addToLogFile ends the entry.
	 */
	private static String formatLog(String prefix, String info) {
		return getCurrentDatetime() + " - " + prefix + " (" + getCurrentThreadName() + "): " + info;
	}

	public static String getLogFolder() {
		return mLogFolder;
	}

	public static String getLogFileName() {
		return mLogFileName;
	}

	/**
	 * Creates the log file if needed, even while logging is inactive.
	 */
	public static Uri getFileUri() {
		File file = getLogFile();
		// null when the log file cannot be created
		return file != null ? Uri.fromFile(file) : null;
	}

	public static void info(String info) {
		Log.i(TAG, info);
		addToLogFile(formatLog("INFO", info));
	}

	public static void warning(String info) {
		Log.w(TAG, info);
		addToLogFile(formatLog("WARN", info));
	}

	private static class TraceException extends Exception {
		
	}
	
	/**
	 * Without a Throwable, a fresh TraceException supplies the stack trace, so the entry still
	 * records where exception was called from. The trace follows the formatted line after a
	 * newline.
	 */
	public static void exception(String info, Throwable e) {
		Log.e(TAG, info, e);
		
		String sinfo = formatLog("ERROR", info);
		if (e != null)
			sinfo += "\n" + Log.getStackTraceString(e);
		else
			sinfo += "\n" + Log.getStackTraceString(new TraceException());

		addToLogFile(sinfo);
	}

	public static void exception(String info) {
		exception(info, null);
	}

	public static void exception(Throwable e) {
		exception("", e);
	}

	public static void debug(String info) {
		Log.d(TAG, info);
		addToLogFile(formatLog("DEBUG", info));
	}
	
}
