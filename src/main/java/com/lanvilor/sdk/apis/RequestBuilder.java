package com.lanvilor.sdk.apis;

import android.content.Context;

import com.lanvilor.sdk.ForsharedApi;
import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.HttpParameters;
import com.lanvilor.sdk.client.HttpUtils;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.Sdk4Request;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The base class for interacting with the Forshared Sdk4.
 *
 */
public abstract class RequestBuilder {

    /** Executes requests. */
    private final RequestExecutor requestExecutor;

    /** Holds tokens. */
    private final AuthenticationHolder authenticationHolder;

    /** Application context. */
    private final Context context;

    protected RequestExecutor getRequestExecutor() {
        return requestExecutor;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Subclasses must use the three-argument constructor. This one is private and throws if it is
     * ever invoked.
     */
    private RequestBuilder() {
        throw new UnsupportedOperationException("Disabled constructor");
    }

    /**
     * Create request builder
     *
     * @param requestExecutor
     * @param context
     * @param authenticationHolder
     */
    public RequestBuilder(RequestExecutor requestExecutor, Context context, AuthenticationHolder authenticationHolder) {
        this.authenticationHolder = authenticationHolder;
        this.requestExecutor = requestExecutor;
        this.context = context;
    }

    /**
     * Create common url with protocol and host name
     *
     * @param subPath url path after host name
     * @return url with host name for all requests
     */
    protected String getRootApiUrl(String subPath) {
        HttpUtils.checkSubUrl(subPath);
        // Unversioned root, unlike getRequestApiUrl which builds on the versioned root.
        return requestExecutor.getRootApiUrl() + "/" + subPath;
    }

    /**
     * Create url for request.
     *
     * @param subUrl request sub url
     * @return url for request
     */
    protected String getRequestApiUrl(String subUrl) {
        HttpUtils.checkSubUrl(subUrl);
        // Every execute helper builds its URL here, so each sub URL passes checkSubUrl first.
        return requestExecutor.getRootApiUrlWithVersion() + "/" + subUrl;
    }

    protected String getUploadUrl(String subUrl) {
        // Unlike the API URL builders, this does not call checkSubUrl.
        return requestExecutor.getRootUploadUrl() + "/" + subUrl;
    }

    /**
     * Returns request token holder
     *
     * @return tokens
     */
    public AuthenticationHolder getAuthenticationHolder() {
        return authenticationHolder;
    }

    /**
     * Set the auth token to be used in future requests.
     *
     * @param authToken
     */
    protected void setAuthToken(String authToken) {
        authenticationHolder.setAuthToken(authToken);
    }

    /**
     * Read the response body as a trimmed UTF-8 string.
     *
     * @param response
     * @return response body, or null if there is no entity
     * @throws RestIOExceptionWrapper
     */
    public static String getStringResponse(final HttpResponse response) throws RestIOExceptionWrapper {
        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            // Null means there is no entity. An empty body gives "" instead.
            return null;
        }
        // otherwise, return the String from the entity.
        try {
            // The body is decoded as UTF-8 and trimmed. consumeContent then makes sure the entity
            // is fully consumed.
            final String body = EntityUtils.toString(entity, "UTF-8").trim();
            entity.consumeContent();
            return body;
        } catch (IOException e) {
            throw new RestIOExceptionWrapper(e);
        }
    }

    /**
     * Execute a Sdk4 request.
     *
     * @param subUrl            sub url for request
     * @param method            request method - GET, PUT, POST, DELETE
     * @param httpParameters    request parameters
     * @param classOfT          type of response
     * @param <T>               type of response
     * @return response data
     * @throws ForsharedSdkException
     */
    protected <T> T execute(String subUrl, RequestExecutor.Method method, HttpParameters httpParameters, Class<T> classOfT) throws ForsharedSdkException {
        String url = getRequestApiUrl(subUrl);
        Sdk4Request request = new Sdk4Request(url, method, getAuthenticationHolder());
        request.setHttpParameters(httpParameters);
        // restartOnUnauthorized is set on both subUrl helpers. Requests built with createRequest
        // alone do not get it.
        request.setRestartOnUnauthorized(true);
        return execute(request, classOfT);
    }

    /**
     * Execute a Sdk4 request.
     *
     * @param request       request
     * @param classOfT      type of response
     * @param <T>           type of response
     * @return response data
     * @throws ForsharedSdkException
     */
    protected <T> T execute(Sdk4Request request, Class<T> classOfT) throws ForsharedSdkException {
        return requestExecutor.execute(request, classOfT);
    }

    /**
     * Execute a Sdk4 request.
     * Note. Returned response should be handled.
     *
     * @param subUrl            sub url for request
     * @param method            request method - GET, PUT, POST, DELETE
     * @param httpParameters    request parameters
     * @return response data
     * @throws ForsharedSdkException
     */
    protected HttpResponse execute(String subUrl, RequestExecutor.Method method, HttpParameters httpParameters) throws ForsharedSdkException {
        String url = getRequestApiUrl(subUrl);
        Sdk4Request request = createRequest(url, method, httpParameters);
        request.setRestartOnUnauthorized(true);
        // The raw response is returned and its entity is not consumed here. Reading or consuming
        // it is left to the caller.
        return execute(request);
    }

    /**
     * Execute a Sdk4 request.
     *
     * @param request       request
     * @return response data
     * @throws ForsharedSdkException
     */
    protected HttpResponse execute(Sdk4Request request) throws ForsharedSdkException {
        return requestExecutor.execute(request);
    }

    protected Sdk4Request createRequest(String url, RequestExecutor.Method method, HttpParameters parameters) {
        Sdk4Request request = new Sdk4Request(url, method, getAuthenticationHolder());
        request.setHttpParameters(parameters);
        return request;
    }

    /**
     * Valid ranges: limit 1..100 and offset 0 or more. For example, limit 0 or 101 throws, while
     * limit 100 with offset 0 passes.
     */
    protected void checkLimitOffset(int limit, int offset) {
        if (limit < 1) {
            throw new IllegalArgumentException("Limit must be > 0");
        }
        if (limit > ForsharedApi.LIST_LIMIT) {
            throw new IllegalArgumentException("Limit cannot be more then 100");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("Offset must be positive number");
        }
    }

    protected void addLimitOffsetToParams(HttpParameters httpParameters, int limit, int offset) {
        checkLimitOffset(limit, offset);
        // The values are sent as decimal strings, e.g. limit 20 becomes "20".
        httpParameters.put("limit", String.valueOf(limit));
        httpParameters.put("offset", String.valueOf(offset));
    }
}
