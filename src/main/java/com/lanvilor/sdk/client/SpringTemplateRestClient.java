/*
 * Executes each request with a new AndroidHttpClient and closes it afterward. Connect and read
 * timeouts come from the caller, and automatic redirects are turned off. The response body is
 * copied into memory before the client closes, so callers can still read it.
 */
package com.lanvilor.sdk.client;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class SpringTemplateRestClient implements IRestClient {

    public static final int HTTP_REQUEST_TIMEOUT_MS = 20000;

    @Override
    public HttpResponse execute(Context context, HttpRequestBase request, int connectionTimeout, int readTimeout, HttpHost proxy) throws IOException {
        HttpResponse response = null;
        AndroidHttpClient httpClient = null;
        try {
            httpClient = createHttpClient(context, connectionTimeout, readTimeout, proxy);
            response = httpClient.execute(request);
            // A response without an entity is returned as is.
            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                return response;
            }
            // buffer the body so it stays readable after the client is closed
            byte[] bytes = EntityUtils.toByteArray(entity);
            response.setEntity(new ByteArrayEntity(bytes));
            return response;
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    private AndroidHttpClient createHttpClient(Context context, int connectionTimeoutMs, int readTimeoutMs, HttpHost proxy) {
        // The client's agent comes from the http.agent system property. Sdk4Request also sets its
        // own User-Agent header on each request.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"), context);
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMs);
        HttpConnectionParams.setSoTimeout(params, readTimeoutMs);
        // With redirects off, a 302 reaches the caller as a normal response, which
        // RequestExecutor.resolveRedirect relies on.
        HttpClientParams.setRedirecting(params, false);
        return httpClient;
    }

    private static final SimpleDateFormat ISO_8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

}
