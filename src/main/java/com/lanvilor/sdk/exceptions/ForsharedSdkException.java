/*
 * Base checked exception that carries an integer error code, and takes its message text from one
 * callback shared by every instance. Subclasses pass their code through either constructor.
 * getMessage asks the callback for text, and falls back to the standard Throwable message only
 * when the callback has been set to null.
 */
package com.lanvilor.sdk.exceptions;

import com.lanvilor.sdk.client.callbacks.DefaultExceptionMessageCallback;
import com.lanvilor.sdk.client.callbacks.IExceptionMessageCallback;

public class ForsharedSdkException extends Exception {

    private int mErrorCode;

    /**
     * Static, so replacing it changes the messages of all instances, including ones already
     * thrown.
     */
    private static IExceptionMessageCallback mExceptionMessageCallback = new DefaultExceptionMessageCallback();

    public ForsharedSdkException(final int errorCode) {
        super();
        mErrorCode = errorCode;
    }

    public ForsharedSdkException(final Throwable wrapped, final int errorCode) {
        super(wrapped);
        mErrorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return (mExceptionMessageCallback != null)
                ? mExceptionMessageCallback.getMessage(getErrorCode(), this)
                : super.getMessage();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public static void setExceptionMessageCallback(final IExceptionMessageCallback exceptionMessageCallback) {
        mExceptionMessageCallback = exceptionMessageCallback;
    }
}
