/*
 * Describes one SDK call (URI, method, parameters, headers, body and flags) and builds an Apache
 * HttpRequestBase from it on demand. buildHttpRequestBase rewrites the uri through Options unless
 * this is a ping. It adds a locale parameter, picks a per-method builder, applies the default
 * headers and then the custom headers. Where parameters travel depends on the method: the query
 * string for GET, the form body or query string for POST, and the form body for PUT. DELETE and
 * HEAD carry only the locale in the query. RequestExecutor reads the ping and sign flags to decide
 * whether to ping and to sign.
 */
package com.lanvilor.sdk.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;

public class Sdk4Request {

    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String USER_AGENT = "User-Agent";
    public static final String HEADER_CONNECTION = "Connection";
    public static final String HEADER_CONNECTION_KEEP_ALIVE = "Keep-Alive";
    public static final String HEADER_CONNECTION_CLOSE = "close";

    /**
     * Taken once per instance; for example, "en_US" becomes "en-US".
     */
    private final String CURRENT_LOCALE = Locale.getDefault().toString().replace("_", "-");
    /**
     * Named values for the withLocale argument of getUriWithQueryParameters.
     */
    private final boolean ADD_LOCALE_TO_REQUEST = true;
    private final boolean NO_LOCALE = false;

    private String uri;
    private RequestExecutor.Method method;
    private HttpParameters httpParameters = new HttpParameters();
    private HttpHeaders httpHeaders = new HttpHeaders();
    private HttpParams httpParams;
    private AuthenticationHolder authenticationHolder;
    private boolean restartOnUnauthorized;
    private HttpEntity httpEntity;
    private boolean signRequest = true;
    private boolean pingRequest = false;
    private boolean isAuthRequest = false;

    /**
     * The uri is checked by HttpUtils.checkUrl only here; setUri stores a value without that
     * check.
     */
    public Sdk4Request(String uri, RequestExecutor.Method method, AuthenticationHolder authenticationHolder) {
        HttpUtils.checkUrl(uri);
        this.uri = uri;
        this.method = method;
        this.authenticationHolder = authenticationHolder;
    }

    public boolean isAuthRequest() {
        return isAuthRequest;
    }

    public void setAuthRequest(boolean isAuthRequest) {
        this.isAuthRequest = isAuthRequest;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public RequestExecutor.Method getMethod() {
        return method;
    }

    public void setMethod(RequestExecutor.Method method) {
        this.method = method;
    }

    public HttpParameters getHttpParameters() {
        return httpParameters;
    }

    /**
     * Null is ignored, so the parameters and headers maps are never null.
     */
    public void setHttpParameters(HttpParameters httpParameters) {
        if (httpParameters != null)
            this.httpParameters = httpParameters;
    }

    public HttpHeaders getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(HttpHeaders httpHeaders) {
        if (httpHeaders != null)
            this.httpHeaders = httpHeaders;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    public void setHttpParams(HttpParams httpParams) {
        this.httpParams = httpParams;
    }


    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    public void setHttpEntity(HttpEntity httpEntity) {
        this.httpEntity = httpEntity;
    }

    public String getAuthToken() {
        return getAuthenticationHolder() == null ? null : getAuthenticationHolder().getAuthToken();
    }

    public AuthenticationHolder getAuthenticationHolder() {
        return authenticationHolder;
    }

    public void setAuthenticationHolder(AuthenticationHolder authenticationHolder) {
        this.authenticationHolder = authenticationHolder;
    }

    public boolean isRestartOnUnauthorized() {
        return restartOnUnauthorized;
    }

    public void setRestartOnUnauthorized(boolean restartOnUnauthorized) {
        this.restartOnUnauthorized = restartOnUnauthorized;
    }

    public boolean isSignRequest() {
        return signRequest;
    }

    public boolean isPingRequest() {
        return pingRequest;
    }

    public void setPingRequest(boolean pingRequest) {
        this.pingRequest = pingRequest;
    }

    public void setSignRequest(boolean signRequest) {
        this.signRequest = signRequest;
    }

    /**
     * Content-Type is set to form-urlencoded for every method, including GET and requests with a
     * custom entity.
     */
    private void useDefaultsForRequest(Context context, HttpUriRequest httpRequestBase, Options options) {
        httpRequestBase.setHeader(HEADER_CONNECTION, HEADER_CONNECTION_CLOSE);

        if (options.isUseGZip()) {
            httpRequestBase.setHeader(ACCEPT_ENCODING, "gzip");
        }

        httpRequestBase.setHeader(USER_AGENT, "Android");
        httpRequestBase.setHeader("Accept", "application/json");
        httpRequestBase.setHeader("Content-Type", "application/x-www-form-urlencoded");

        String applicationVersion = getApplicationVersion(context);
        httpRequestBase.setHeader("X-Client-Version", applicationVersion);
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getApplicationVersion(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            assert pm != null;
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return versionName;
    }

    /**
     * This method changes the uri and httpParameters in place. RequestExecutor calls it on each
     * outer retry, so the already-prepared uri goes through prepareURL again and locale is put
     * again.
     */
    public HttpRequestBase buildHttpRequestBase(Context context, Options options) {
        if (!pingRequest) {
            uri = options.prepareURL(uri);
        }

        switch (method) {
            case GET: {
                break;
            }
            case POST: case DELETE: case PUT: {
                // DELETE puts locale here but buildDelete never reads httpParameters; its locale
                // comes only from the URL.
                httpParameters.put("locale", CURRENT_LOCALE);
                break;
            }
        }

        HttpUriRequest httpUriRequest;

        switch (method) {
            case GET: {
                httpUriRequest = buildGet(); break;
            }
            case POST: {
                httpUriRequest = buildPost(); break;
            }
            case PUT: {
                httpUriRequest = buildPut(); break;
            }
            case DELETE:
                httpUriRequest = buildDelete(); break;
            case HEAD: {
                httpUriRequest = buildHead(); break;
            }
            default: {
                throw new IllegalArgumentException("Wrong method");
            }
        }

        useDefaultsForRequest(context, httpUriRequest, options);

        // Applied after the defaults, so a custom header such as Content-Type replaces the default
        // value.
        for (String headersKey: httpHeaders.keySet()) {
            httpUriRequest.setHeader(headersKey, httpHeaders.get(headersKey));
        }

        // The cast holds because every builder returns a subclass of HttpRequestBase.
        return (HttpRequestBase) httpUriRequest;
    }

    /**
     * Appends to any existing query; for example, ".../items?x=1" becomes "...?x=1&locale=en-US".
     */
    private String getUriWithLocaleParameter() {
        Uri parsedUri = Uri.parse(uri);
        Uri.Builder builder = parsedUri.buildUpon();
        builder.appendQueryParameter("locale", CURRENT_LOCALE);
        return builder.build().toString();
    }

    /**
     * Locale is added first, then each entry of httpParameters in the map's iteration order.
     */
    private String getUriWithQueryParameters(boolean withLocale) {
        Uri baseUri = Uri.parse(withLocale ? getUriWithLocaleParameter() : uri);
        Uri.Builder builder = baseUri.buildUpon();
        for (String key : httpParameters.keySet()) {
            builder.appendQueryParameter(key, httpParameters.get(key));
        }
        return builder.build().toString();
    }

    private HttpGet buildGet() {
        String uriWithParameters = getUriWithQueryParameters(ADD_LOCALE_TO_REQUEST);
        return new HttpGet(uriWithParameters);
    }

    private HttpPost buildPost() {
        HttpPost httpPost;
        if (httpEntity != null) {
            // the entity is the body, so the parameters go into the query string
            httpPost = new HttpPost(getUriWithQueryParameters(NO_LOCALE));
            httpPost.setEntity(httpEntity);
        } else {
            // Without an entity, all parameters, including the locale put earlier, are sent as the
            // form body.
            httpPost = new HttpPost(uri);
            httpPost.setEntity(httpParameters.toUrlEncodedFormEntity());
        }
        return httpPost;
    }

    /**
     * The URL carries no locale. With a custom entity, httpParameters and its locale are not sent
     * at all.
     */
    private HttpPut buildPut() {
        HttpPut httpPut = new HttpPut(uri);
        if (httpEntity != null) {
            httpPut.setEntity(httpEntity);
        } else {
            httpPut.setEntity(httpParameters.toUrlEncodedFormEntity());
        }
        return httpPut;
    }

    /**
     * Only locale goes into the query; httpParameters is not sent.
     */
    private HttpDelete buildDelete() {
        String uriWithParameters = getUriWithLocaleParameter();
        return new HttpDelete(uriWithParameters);
    }

    private HttpHead buildHead() {
        String uriWithParameters = getUriWithLocaleParameter();
        return new HttpHead(uriWithParameters);
    }

}
