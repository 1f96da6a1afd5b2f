/*
 * Retries a request once after an IOException: retryCount 0 returns REPEAT, and any higher count
 * returns THROW_EXCEPTION.
 */
package com.lanvilor.sdk.client.callbacks;

import java.io.IOException;

public class DefaultSocketErrorCallback implements ISocketErrorCallback {
    public static final int MAX_IO_ERROR_RETRIES_COUNT = 1;

    @Override
    public Action onException(IOException e, int retryCount) {
        return retryCount < MAX_IO_ERROR_RETRIES_COUNT ?
                Action.REPEAT : Action.THROW_EXCEPTION;
    }
}
