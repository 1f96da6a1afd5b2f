package com.lanvilor.sdk.exceptions;

/**
 * Wraps an input/output failure of a request (code 100).
 */
public class RestIOExceptionWrapper extends ForsharedSdkException {

    public final static int REST_IO_EXCEPTION_BASE_CODE = 100;

    public RestIOExceptionWrapper(final Throwable wrapped) {
        super(wrapped, REST_IO_EXCEPTION_BASE_CODE);
    }
}
