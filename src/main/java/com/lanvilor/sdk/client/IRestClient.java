/*
 * Contract for sending one request with given connection and read timeouts and a proxy, returning
 * the raw HTTP response.
 */
package com.lanvilor.sdk.client;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface IRestClient {
    public HttpResponse execute(Context context, HttpRequestBase request, int connectionTimeout, int readTimeout, HttpHost proxy) throws IOException;
}
