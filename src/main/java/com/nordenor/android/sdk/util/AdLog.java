/*
 * Logging helpers over android.util.Log. Each public method chooses a priority, and every one of
 * them ends in write, which adds the throwable's stack trace under the message when a throwable is
 * given.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

/**
 * The mediation layer's log. The flag marks a message that is logged one level higher than its kind.
 */
public final class AdLog {

    private AdLog() {
    }

    public static void log(String tag, String message, Throwable throwable) {
        log(tag, message, throwable, false);
    }

    public static void log(String tag, String message, Throwable throwable, boolean important) {
        // Plain messages go out at DEBUG and important ones at INFO.
        write(important ? Log.INFO : Log.DEBUG, tag, message, throwable);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable, false);
    }

    public static void logError(String tag, String message, Throwable throwable, boolean important) {
        // Errors go out at WARN and important ones at ERROR; error and the three-argument form
        // both land here.
        write(important ? Log.ERROR : Log.WARN, tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable, boolean important) {
        logError(tag, message, throwable, important);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        write(Log.DEBUG, tag, message, throwable);
    }

    private static void write(int priority, String tag, String message, Throwable throwable) {
        // String.valueOf makes a null message print as the text null instead of reaching
        // Log.println as null; with a throwable, a null message is joined as null as well.
        Log.println(priority, tag, throwable == null ? String.valueOf(message)
                : message + '\n' + Log.getStackTraceString(throwable));
    }
}
