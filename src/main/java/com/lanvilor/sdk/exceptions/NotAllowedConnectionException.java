/*
 * Signals that a connection may not be made, with codes 401 and 402 refining the base code 400.
 */
package com.lanvilor.sdk.exceptions;

public class NotAllowedConnectionException extends ForsharedSdkException {

    public final static int NOT_ALLOWED_CONNECTION_EXCEPTION_BASE_CODE = 400;
    public final static int CANNOT_FIND_ANY_WORKING_HOST = NOT_ALLOWED_CONNECTION_EXCEPTION_BASE_CODE + 1;
    public final static int NETWORK_IS_DISCONNECTED = NOT_ALLOWED_CONNECTION_EXCEPTION_BASE_CODE + 2;

    /**
     * A wrapped cause always gets the generic base code 400, never a specific one.
     */
    public NotAllowedConnectionException(final Throwable wrapped) {
        super(wrapped, NOT_ALLOWED_CONNECTION_EXCEPTION_BASE_CODE);
    }

    public NotAllowedConnectionException(final int errorCode) {
        super(errorCode);
    }

}
