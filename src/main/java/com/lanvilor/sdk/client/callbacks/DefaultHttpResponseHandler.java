/*
 * Chooses the next step for an HTTP response from its status code and, on failure, its parsed
 * error body. A 2xx status or 308 succeeds. Other statuses are parsed into an Sdk4Error and mapped
 * to a retry, a timestamp refresh, a success or an exception. The caller's retry count limits
 * timestamp refreshes, while 401 restarts are limited by a flag on the request itself.
 */
package com.lanvilor.sdk.client.callbacks;

import android.util.Log;

import com.lanvilor.sdk.client.HttpUtils;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.RestStatusCodeExceptionWrapper;
import com.lanvilor.sdk.models.Sdk4Error;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DefaultHttpResponseHandler implements IHttpResponseHandler {

    /**
     * Allows one timestamp refresh: retryCount 0 gives UPDATE_TIMESTAMP, and 1 or more gives
     * THROW_EXCEPTION.
     */
    public static final int MAX_RETRIES_ON_TIMESTAMP_ERROR = 1;

    @Override
    public Action onResponse(HttpResponse response, Sdk4Request request,
                             int retryCount) {

        final int responseCode = response.getStatusLine().getStatusCode();

        Action action = Action.DEFAULT;
        if ((responseCode >= 200 && responseCode < 300) || responseCode == 308) {
            action = Action.SUCCESS;
        } else {
            // The body is parsed only for non-success statuses; a null result lets the status
            // checks below decide.
            Sdk4Error cloudError = parseError(response);
            // An additional code of 214 throws before any status check, so it overrides both the
            // 400 retry and the 404 DELETE rule.
            if (cloudError != null && cloudError.getAdditionalCode() == 214) {
                action = Action.THROW_EXCEPTION;
            } else if (responseCode == HttpStatus.SC_BAD_REQUEST) {
                action = (retryCount < MAX_RETRIES_ON_TIMESTAMP_ERROR) ? Action.UPDATE_TIMESTAMP : Action.THROW_EXCEPTION;
            } else if(responseCode == HttpStatus.SC_UNAUTHORIZED && request.isRestartOnUnauthorized()){
                // Clearing the flag before repeating means a second 401 for the same request
                // reaches the final branch and throws.
                request.setRestartOnUnauthorized(false);

                action = Action.REPEAT;
            } else if (responseCode == HttpStatus.SC_NOT_FOUND && (request.getMethod() == RequestExecutor.Method.DELETE)) {
                /*
                    Deleting something that no longer exists is reported to the caller as success.
                 */
                action = Action.SUCCESS;
            } else {
                action = Action.THROW_EXCEPTION;
            }
        }

        return action;
    }

    /**
     * Builds the status-code wrapper from the status line and body and returns its cloud error.
     * Any exception while reading or parsing is logged and turned into null, so a malformed body
     * never escapes onResponse.
     */
    private Sdk4Error parseError(HttpResponse response) {
        Sdk4Error cloudError = null;

        try {
            RestStatusCodeExceptionWrapper wrapper =
                    RestStatusCodeExceptionWrapper.fromResponse(response.getStatusLine(),
                            HttpUtils.getBodyString(response), new Gson());

            cloudError = wrapper.getCloudError();
            if (cloudError == null) {
                Log.e("DefHttpResponseHandler", "Sdk4Error is null");
            }
        } catch (Exception ex) {
            Log.e("DefHttpResponseHandler", ex.getMessage(), ex);
        }

        return cloudError;
    }
}
