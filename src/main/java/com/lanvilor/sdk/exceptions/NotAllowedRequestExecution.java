/*
 * Signals that a request may not run; 500 is the generic code and 501 marks an authorization
 * failure.
 */
package com.lanvilor.sdk.exceptions;

public class NotAllowedRequestExecution extends ForsharedSdkException {

    public final static int NOT_ALLOWED_REQUEST_EXCEPTION_BASE_CODE = 500;
    public final static int AUTHORIZATION_FAILURE = NOT_ALLOWED_REQUEST_EXCEPTION_BASE_CODE + 1;

    public NotAllowedRequestExecution() {
        super(NOT_ALLOWED_REQUEST_EXCEPTION_BASE_CODE);
    }

    public NotAllowedRequestExecution(final int errorCode) {
        super(errorCode);
    }
}
