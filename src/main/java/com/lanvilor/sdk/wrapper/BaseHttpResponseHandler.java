/*
 * Decides per HTTP response whether a request should be run again. Only a 404 whose JSON error
 * body carries additional code 406, seen while executionCount is below the retry limit, yields
 * REPEAT. Every other response yields DEFAULT.
 */
package com.lanvilor.sdk.wrapper;

import android.util.Log;

import com.lanvilor.sdk.client.HttpUtils;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler;
import com.lanvilor.sdk.models.Sdk4Error;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class BaseHttpResponseHandler implements IHttpResponseHandler {
    private static final String TAG = "BaseHttpResponseHandler";

    /**
     * Every status except 404, success or error alike, returns DEFAULT without reading the body.
     */
    @Override
    public Action onResponse(HttpResponse response, Sdk4Request request, int executionCount)
    {
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        switch (statusCode) {
            case 404:
                // a thumbnail that is not generated yet is requested once more
                return checkThumbnailNotGenerated(response, executionCount);
        }

        return Action.DEFAULT;
    }

    /*
    404 error parsing
     */

    private static final int ADDITIONAL_CODE_THUMBNAIL_NOT_GENERATED = 406;
    /**
     * With a limit of 1, only executionCount 0 can lead to REPEAT; at 1 or more the body is not
     * even read.
     */
    private static final int RETRY_COUNT_MAX = 1;

    private Action checkThumbnailNotGenerated(HttpResponse response, int executionCount) {
        // Checked before the body is read, so later executions skip the parsing cost.
        if (executionCount >= RETRY_COUNT_MAX) {
            return Action.DEFAULT;
        }

        try {
            String body = HttpUtils.getBodyString(response);
            Gson gson = new Gson();
            // Gson returns null for an empty body, which is why error is checked for null next.
            Sdk4Error error = gson.fromJson(body, Sdk4Error.class);
            // A 404 with any other additional code falls through to DEFAULT.
            if (error != null && error.getAdditionalCode() == ADDITIONAL_CODE_THUMBNAIL_NOT_GENERATED) {
                return Action.REPEAT;
            }
        } catch (IOException | JsonParseException e) {
            // An unreadable body, or one that is not an error in JSON (an HTML page), is logged
            // and treated as an ordinary 404.
            Log.e(TAG, "Error while parsing 404 response", e);
        }

        return Action.DEFAULT;
    }
}
