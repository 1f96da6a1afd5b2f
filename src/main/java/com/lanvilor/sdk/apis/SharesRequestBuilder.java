/*
 * Reads, deletes and lists shares. A single share is addressed as "shares/" followed by its id,
 * and the current user's shares are paged from "user/shares".
 */
package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4Share;

public class SharesRequestBuilder extends RequestBuilder {
    public SharesRequestBuilder(RequestExecutor requestExecutor, Context context,
            AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    public Sdk4Share get(String shareId) throws ForsharedSdkException {
        // The id is appended to the path unchanged; get and delete use the same path and differ
        // only in HTTP method.
        return execute("shares/" + shareId, RequestExecutor.Method.GET, null, Sdk4Share.class);
    }

    public void delete(String shareId) throws ForsharedSdkException {
        execute("shares/" + shareId, RequestExecutor.Method.DELETE, null);
    }

    /**
     * Unlike the search builder, this method takes limit before offset, the same order the paging
     * helper uses.
     */
    public Sdk4Share[] list(int limit, int offset) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        addLimitOffsetToParams(httpParameters, limit, offset);
        Sdk4ShareArray sdk4ShareArray = execute("user/shares", RequestExecutor.Method.GET, httpParameters,
                Sdk4ShareArray.class);
        return sdk4ShareArray.shares;
    }

    /**
     * execute returns this holder, and list hands back its shares array.
     */
    private static class Sdk4ShareArray {
        Sdk4Share[] shares;
    }
}
