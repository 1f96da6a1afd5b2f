/*
 * Refuses to let a request run when the device is offline, or when a non-authorization request has
 * an authentication holder whose authorization is not complete; otherwise it returns normally and
 * execution may proceed.
 */
package com.lanvilor.sdk.client.callbacks;

import android.content.Context;

import com.lanvilor.sdk.client.ConnectivityUtils;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;

public class DefaultExecutionCallback implements IExecutionCallback {

    @Override
    public void checkAllowExecution(Context context, Sdk4Request request)
            throws NotAllowedConnectionException, NotAllowedRequestExecution {

        // Connectivity is checked first, so when offline the network error wins even if
        // authorization is also incomplete.
        if (!ConnectivityUtils.isOnline(context)) {
            throw new NotAllowedConnectionException(NotAllowedConnectionException.NETWORK_IS_DISCONNECTED);
        }

        // A null request, an authorization request itself, or a request without a holder passes;
        // only an existing, incomplete holder refuses execution.
        if (request != null && !request.isAuthRequest() && request.getAuthenticationHolder() != null
                && !request.getAuthenticationHolder().checkAuthComplete()) {
            throw new NotAllowedRequestExecution(NotAllowedRequestExecution.AUTHORIZATION_FAILURE);
        }

    }
}
