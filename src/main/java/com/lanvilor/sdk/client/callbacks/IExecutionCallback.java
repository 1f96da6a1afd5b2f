/*
 * Decides whether a request may run: returning normally permits it, and throwing either declared
 * exception refuses it with a connection or request error.
 */
package com.lanvilor.sdk.client.callbacks;

import android.content.Context;

import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;

public interface IExecutionCallback {
    void checkAllowExecution(Context context, Sdk4Request request)
                                throws NotAllowedConnectionException, NotAllowedRequestExecution;
}
