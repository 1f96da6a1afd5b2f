/*
 * Turns an error id and its SDK exception into message text.
 */
package com.lanvilor.sdk.client.callbacks;

import com.lanvilor.sdk.exceptions.ForsharedSdkException;

public interface IExceptionMessageCallback {
    String getMessage(int errorId, ForsharedSdkException exception);
}
