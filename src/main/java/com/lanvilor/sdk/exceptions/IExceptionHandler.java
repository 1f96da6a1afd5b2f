/*
 * Contract for acting on an exception within an Android context.
 */
package com.lanvilor.sdk.exceptions;

import android.content.Context;

public interface IExceptionHandler {

    void handle(final Context context, final Exception e);
}
