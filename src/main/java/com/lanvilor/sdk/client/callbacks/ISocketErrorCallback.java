/*
 * Chooses how to react to an IOException, given how many retries have already happened.
 */
package com.lanvilor.sdk.client.callbacks;

import java.io.IOException;

public interface ISocketErrorCallback {
    enum Action{
        REPEAT, THROW_EXCEPTION, DEFAULT
    }

    Action onException(IOException e, int retryCounter);
}
