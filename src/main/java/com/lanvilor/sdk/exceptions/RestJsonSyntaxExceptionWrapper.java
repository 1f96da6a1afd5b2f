package com.lanvilor.sdk.exceptions;

import com.google.gson.JsonSyntaxException;

/**
 * Wraps a response body that could not be parsed (code 300); getCause() is the Gson exception.
 */
public class RestJsonSyntaxExceptionWrapper extends ForsharedSdkException {

    public final static int REST_JSON_SYNTAX_EXCEPTION_BASE_CODE = 300;

    public RestJsonSyntaxExceptionWrapper(final JsonSyntaxException wrapped) {
        super(wrapped, REST_JSON_SYNTAX_EXCEPTION_BASE_CODE);
    }
}
