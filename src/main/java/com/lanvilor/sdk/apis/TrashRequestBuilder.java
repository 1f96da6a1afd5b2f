/*
 * Fetches one page of the current user's trash from "user/trash" as a single Sdk4Trash object.
 */
package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4Trash;

public class TrashRequestBuilder extends RequestBuilder {
    public TrashRequestBuilder(RequestExecutor requestExecutor, Context context,
            AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
    }

    /**
     * Takes limit then offset and passes them to the paging helper in that same order, unlike the
     * search methods, which take offset first.
     */
    public Sdk4Trash get(int limit, int offset) throws ForsharedSdkException {
        HttpParameters httpParameters = new HttpParameters();
        addLimitOffsetToParams(httpParameters, limit, offset);
        return execute("user/trash", RequestExecutor.Method.GET, httpParameters, Sdk4Trash.class);
    }

}
