/*
 * Wraps one shared Google Analytics Tracker behind static methods that send events, exception
 * reports and screen names. initialize must run first: until it sets mTracker, every sending
 * method does nothing. It also loads the sample rate, the event and exception filters and the
 * three on/off switches from stored preferences. Public event calls first check a switch and then
 * look up the filter sets, where a matching entry suppresses the hit, before reaching the private
 * event method. Tracker access is serialized on mLock, each filter set is guarded by its own
 * monitor, and the sending methods log any Exception instead of throwing it.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.wrapper.R;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class GoogleAnalyticsUtils {

    /**
     * Category given to every hit sent by the two-argument eventAction; the action and label carry
     * the detail.
     */
    public static final String CATEGORY_EVENT = "Event";

    // Main EVENT_ACTION_
    public static final String EVENT_ACTION_ACCOUNT = "Account";
    public static final String EVENT_ACTION_SETTINGS = "Settings";
    public static final String EVENT_ACTION_FILE_OPERATION = "File operation";
    public static final String EVENT_ACTION_SEARCH = "Search";
    public static final String EVENT_ACTION_FILE_PREVIEW = "File Preview";
    public static final String EVENT_ACTION_FILE_PREVIEW_SEARCH = "File Preview - Search";
    public static final String EVENT_ACTION_RATING = "Rate app";
    public static final String EVENT_ACTION_RINGTONES = "Ringtones";
    public static final String EVENT_ACTION_UPDATE = "Update";

    // EVENT_LABEL_
    public static final String EVENT_LABEL_LOGIN_GOOGLE = "Login - Google";
    public static final String EVENT_LABEL_LOGIN_FACEBOOK = "Login - Facebook";
    public static final String EVENT_LABEL_LOGIN = "Login - Email";
    public static final String EVENT_LABEL_SIGNUP = "Signup";
    public static final String EVENT_LABEL_SHOW = "Show";
    public static final String EVENT_LABEL_REQUEST = "Request";
    public static final String EVENT_LABEL_UPLOAD = "Upload";
    public static final String EVENT_LABEL_SHARE = "Share";
    public static final String EVENT_LABEL_ADD_TO_MY_ACCOUNT = "Add to my account";
    public static final String EVENT_LABEL_DOWNLOAD = "Download";
    public static final String EVENT_LABEL_LOCK_ON = "Pattern lock - On";
    /**
     * A format pattern rather than a ready label: String.format(EVENT_LABEL_RATED, 4) yields "Rate
     * - 4".
     */
    public static final String EVENT_LABEL_RATED = "Rate - %d";
    public static final String EVENT_LABEL_RATE_DELAYED = "Later";
    public static final String EVENT_LABEL_UPLOAD_CAMERA = "Upload - Camera";
    public static final String EVENT_LABEL_DOWNLOAD_START = "Download - Start";
    public static final String EVENT_LABEL_DOWNLOAD_FINISH = "Download - Finish";
    public static final String EVENT_LABEL_DOWNLOAD_MULTIPLE = "Download - Multiple";
    public static final String EVENT_LABEL_INSTALL = "Install";
    public static final String EVENT_LABEL_TYPE_PICTURE = "Type - Picture";
    public static final String EVENT_LABEL_TYPE_VIDEO = "Type - Video";
    public static final String EVENT_LABEL_TYPE_AUDIO = "Type - Audio";
    public static final String EVENT_LABEL_TYPE_DETAILS = "Type - Details";
    public static final String EVENT_LABEL_RINGTONE_MENU = "Search - Menu";
    public static final String EVENT_LABEL_RINGTONE_ICON = "File Preview - Icon";
    public static final String EVENT_LABEL_RINGTONE_BUTTON = "File Preview - Button";

    /**
     * Null until initialize runs; each method that uses it checks for null while holding mLock.
     */
    private static Tracker mTracker;
    /**
     * Kept so that StandardExceptionParser can be built when exception descriptions are created.
     */
    private static Context mContext;
    /**
     * Guards mTracker, mContext and mCurScreenName. Java monitors are reentrant, so eventAction
     * can hold it while nested calls take it again.
     */
    private static final Object mLock = new Object();
    /**
     * Holds normalized "'a'.'b'" keys whose hits are suppressed; a "*" second part matches any
     * value. Callers synchronize on the set itself.
     */
    private static final HashSet<String> eventFilter = new HashSet<String>(64);
    private static final HashSet<String> exceptionFilter = new HashSet<String>(64);
    /**
     * Last screen name handed to the tracker, compared case-insensitively so that an app-view hit
     * is not repeated for the same screen.
     */
    private static String mCurScreenName;
    /**
     * These switches are read without mLock; initialize overwrites them from preferences.
     */
    private static boolean isSendEventEnabled = true;
    private static boolean isSendExceptionEnabled = true;
    private static boolean isSendScreenEnabled = true;

    private static void addToFilter(final HashSet<String> where, final String what) {
        if (!TextUtils.isEmpty(what)) {
            where.add(what);
        }
    }

    public static void clearFilters() {
        synchronized (eventFilter) {
            eventFilter.clear();
        }
        synchronized (exceptionFilter) {
            exceptionFilter.clear();
        }
    }

    /**
     * Requires more than two characters, so "''" counts as unquoted and would be wrapped again
     * into "''''".
     */
    private static boolean isQuoted(final String value, final char quote) {
        return value.length() > 2 && value.charAt(0) == quote
                && value.charAt(value.length() - 1) == quote;
    }

    private static String checkQuoted(final String value) {
        return !isQuoted(value, '\'') ? ("'" + value + "'") : value;
    }

    /**
     * Builds the lookup key for both filter sets: ("Account", "Login - Google") becomes
     * "'account'.'login - google'". Both parts must be non-null because isQuoted reads their
     * length. Lowercasing makes matching case-insensitive, and the quotes keep "a.b"+"c" distinct
     * from "a"+"b.c".
     */
    private static String normalizeValue(final String category, final String action) {
        return checkQuoted(category).toLowerCase() + "." + checkQuoted(action).toLowerCase();
    }

    public static void addEventFilter(final String category, final String action) {
        synchronized (eventFilter) {
            addToFilter(eventFilter, normalizeValue(category, action));
        }
    }

    /**
     * Parses a settings string with ParseUtils.parseSettings. An entry with no value becomes a
     * wildcard, so "Account=Signup;Settings" adds "'account'.'signup'" and "'settings'.'*'".
     */
    public static void addEventsFilter(final String value) {
        final ArrayList<Map.Entry<String, String>> eventsMap = ParseUtils.parseSettings(value);
        for (Map.Entry<String, String> e : eventsMap) {
            addEventFilter(e.getKey(), TextUtils.isEmpty(e.getValue()) ? "*" : e.getValue());
        }
    }

    public static void addExceptionFilter(final String category, final String action) {
        synchronized (exceptionFilter) {
            addToFilter(exceptionFilter, normalizeValue(category, action));
        }
    }

    /**
     * Uses the same parsing and wildcard rule as addEventsFilter, but fills exceptionFilter.
     */
    public static void addExceptionsFilter(final String value) {
        final ArrayList<Map.Entry<String, String>> exceptionsMap = ParseUtils.parseSettings(value);
        for (Map.Entry<String, String> e : exceptionsMap) {
            addExceptionFilter(e.getKey(), TextUtils.isEmpty(e.getValue()) ? "*" : e.getValue());
        }
    }

    /**
     * True when the exact pair is listed, or when the first part is listed with the "*" wildcard.
     * A wildcard in the first part is never looked up.
     */
    public static boolean hasEventFilter(final String category, final String action) {
        synchronized (eventFilter) {
            return eventFilter.contains(normalizeValue(category, action))
                    || eventFilter.contains(normalizeValue(category, "*"));
        }
    }

    public static boolean hasExceptionFilter(final String category, final String action) {
        synchronized (exceptionFilter) {
            return exceptionFilter.contains(normalizeValue(category, action))
                    || exceptionFilter.contains(normalizeValue(category, "*"));
        }
    }

    /**
     * Resets all state from preferences, so a second call replaces the tracker and discards
     * filters added since the last call. The tracking id comes from preferences, falling back to
     * the ga_trackingId string resource. If both are empty it throws IllegalStateException after
     * only mContext has been changed.
     */
    public static void initialize(final Context context) {
        synchronized (mLock) {
            mContext = context;
            final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            final Properties_ preferences = new Properties_(context);
            String trackingId = preferences.trackingId().getOr("");
            if (TextUtils.isEmpty(trackingId)) {
                trackingId = context.getString(R.string.ga_trackingId);
                if (TextUtils.isEmpty(trackingId)) {
                    throw new IllegalStateException("set ga_trackingId!");
                }
            }
            // The tracker must exist before setSampleRate runs, because that method does nothing
            // while mTracker is null.
            mTracker = analytics.newTracker(trackingId);
            setSampleRate(preferences.sampleRate().get());
            // Clearing first stops filters from an earlier initialize from piling up with the new
            // ones.
            clearFilters();
            addEventsFilter(preferences.eventsFilter().get());
            addExceptionsFilter(preferences.exceptionsFilter().get());
            enableSendEvent(preferences.isSendEvent().get());
            enableSendException(preferences.isSendException().get());
            enableSendScreen(preferences.isSendScreen().get());
        }
    }

    /**
     * Sends a non-fatal exception hit with the given text as its description; neither
     * exceptionFilter nor isSendExceptionEnabled is consulted.
     */
    public static void exception(final String name) {
        try {
            synchronized (mLock) {
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(
                            name)
                            .setFatal(false)
                            .build());
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    /**
     * Unlike exception(String), the description is built by StandardExceptionParser from the
     * throwable, and the thread name recorded is that of the caller, not of the thread that threw.
     */
    public static void exception(final Throwable throwable) {
        try {
            synchronized (mLock) {
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(mContext, null) // Context and optional collection of package names
                                            // to be used in reporting the exception.
                                            .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
                                                    throwable)) // The exception.
                            .setFatal(false) // false indicates a caught exception.
                            .build());
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    /**
     * Same as exception(Throwable), except that the hit is marked fatal.
     */
    public static void fatalException(final Throwable throwable) {
        try {
            synchronized (mLock) {
                if (mTracker != null) {
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(mContext, null) // Context and optional collection of package names
                                            // to be used in reporting the exception.
                                            .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
                                                    throwable)) // The exception.
                            .setFatal(true) // indicates a fatal exception (crash).
                            .build());
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    /**
     * Common sender for eventException and eventAction. A null value leaves the event value unset,
     * while eventException passes 0.
     */
    private static void event(final String category, final String action, final String label,
                              final Long value) {
        try {
            synchronized (mLock) {
                if (mTracker != null) {
                    final HitBuilders.EventBuilder eventBuilder =
                            new HitBuilders.EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label);
                    if (value != null) {
                        eventBuilder.setValue(value);
                    }
                    mTracker.send(eventBuilder.build());
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    /**
     * Sends an exception as an event under the caller's category. An empty action is replaced by
     * "exception" for both the filter lookup and the hit, and an empty category drops the call.
     * For example, ("Network", "", "timeout") is sent unless "'network'.'exception'" or
     * "'network'.'*'" is filtered.
     */
    public static void eventException(final String category, final String action,
                                      final String label) {
        final String event = TextUtils.isEmpty(action) ? "exception" : action;
        if (isSendExceptionEnabled && !TextUtils.isEmpty(category)
                && !hasExceptionFilter(category, event)) {
            event(category, event, label, 0L);
        }
    }

    /**
     * The filter lookup uses action and label as its two parts, not the category. So "Search=Show"
     * in the events setting suppresses eventAction("Search", "Show"), and "Search" alone
     * suppresses every Search event.
     */
    public static void eventAction(final String action, final String label) {
        if (isSendEventEnabled && !hasEventFilter(action, label)) {
            event(GoogleAnalyticsUtils.CATEGORY_EVENT, action, label, null);
        }
    }

    /**
     * Holding mLock across both steps stops another thread from changing the screen name between
     * setting it and sending the event, so the event is tied to screenName. No app-view hit is
     * sent here.
     */
    public static void eventAction(final String screenName, final String action, final String label) {
        synchronized (mLock) {
            setScreenName(screenName, false);
            eventAction(action, label);
        }
    }

    /**
     * Chooses the File Preview action or its search variant by fromSearch, then delegates to the
     * screen-aware eventAction.
     */
    public static void eventAction(final String screenName, final String label,
                                   final boolean fromSearch) {
        final String actionGA;
        if (fromSearch) {
            actionGA = GoogleAnalyticsUtils.EVENT_ACTION_FILE_PREVIEW_SEARCH;
        } else {
            actionGA = GoogleAnalyticsUtils.EVENT_ACTION_FILE_PREVIEW;
        }
        eventAction(screenName, actionGA, label);
    }

    public static void setAutoActivityTracking(final boolean setAuto) {
        try {
            synchronized (mLock) {
                if (mTracker != null) {
                    mTracker.enableAutoActivityTracking(setAuto);
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    /**
     * Sets the name attached to later hits and records it in mCurScreenName. With sendHit, an
     * app-view hit is sent only for a non-empty name that differs, ignoring case, from the last
     * one. While screen sending is disabled nothing happens, so mCurScreenName keeps its old
     * value.
     */
    private static void setScreenName(final String screenName, final boolean sendHit) {
        try {
            if (isSendScreenEnabled) {
                synchronized (mLock) {
                    if (mTracker != null) {
                        mTracker.setScreenName(screenName);
                        if (sendHit) {
                            if (!TextUtils.isEmpty(screenName)
                                    && !screenName.equalsIgnoreCase(mCurScreenName)) {
                                mTracker.send(new HitBuilders.AppViewBuilder().build());
                            }
                        }
                        mCurScreenName = screenName;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    public static void enableSendEvent(final boolean enable) {
        isSendEventEnabled = enable;
    }

    public static void enableSendException(final boolean enable) {
        isSendExceptionEnabled = enable;
    }

    public static void enableSendScreen(final boolean enable) {
        isSendScreenEnabled = enable;
    }

    /**
     * Passed straight to the tracker as a percentage of clients to sample; ignored before
     * initialize has run.
     */
    public static void setSampleRate(final double percentage) {
        try {
            synchronized (mLock) {
                if (mTracker != null) {
                    mTracker.setSampleRate(percentage);
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalyticsUtils", "GA Exception", e);
        }
    }

    public static enum TrackerName {
        APP_TRACKER,
        SCHEDULING_TRACKER,
        ACTIVE_USER_TRACKER,
        APP_INSTALL_TRACKER
    }
}
