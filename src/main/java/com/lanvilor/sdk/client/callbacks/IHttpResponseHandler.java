package com.lanvilor.sdk.client.callbacks;

import com.lanvilor.sdk.client.Sdk4Request;

import org.apache.http.HttpResponse;

public interface IHttpResponseHandler {
    enum Action {
        SUCCESS,            //just success processing
        REPEAT,             //try request again
        IGNORE,             //ignore response
        THROW_EXCEPTION,    //throw exception
        DEFAULT,            //use default handler
        UPDATE_TIMESTAMP    //try request again and update timestamp
    }

    Action onResponse(HttpResponse response, Sdk4Request request, int retryCount);
}
