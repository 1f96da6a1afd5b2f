package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play Services' PendingResult (not served by Maven Central): only the
 * member the app calls.
 */
public interface PendingResult<R> {

    R await(long time, TimeUnit unit);
}
