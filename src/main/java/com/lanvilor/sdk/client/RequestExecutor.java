/*
 * Runs SDK requests through two nested retry loops. The outer loop asks a response handler whether
 * to accept the response, repeat it, resync the clock or throw. The inner loop signs the request
 * with OAuth and retries on IOException when the socket-error callback says so. Before building,
 * every request that is not itself a ping goes through the Pinger. Signing adds a device-to-server
 * clock offset kept in the default shared preferences. That offset is fetched when missing, or on
 * UPDATE_TIMESTAMP, by an unsigned HEAD request whose Date header is read. The public execute
 * methods report failures to an optional exception handler and rethrow them.
 */
package com.lanvilor.sdk.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanvilor.sdk.client.callbacks.DefaultExecutionCallback;
import com.lanvilor.sdk.client.callbacks.DefaultHttpResponseHandler;
import com.lanvilor.sdk.client.callbacks.DefaultSocketErrorCallback;
import com.lanvilor.sdk.client.callbacks.IExecutionCallback;
import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler;
import com.lanvilor.sdk.client.callbacks.ISocketErrorCallback;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.exceptions.IExceptionHandler;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxExceptionWrapper;
import com.lanvilor.sdk.exceptions.RestStatusCodeExceptionWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

public class RequestExecutor {

    /**
     * Both timeouts are in milliseconds (20 s) and are passed to the client on every attempt.
     */
    public static final int CONNECTION_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 20000;
    public static final String PING_SUB_URL = "dev/ping.jsp";

    /**
     * These shared defaults are the fallback whenever a configured callback returns DEFAULT, so
     * they must never return DEFAULT themselves; the loops throw IllegalStateException if they do.
     */
    private static final IExecutionCallback DEFAULT_EXECUTION_CALLBACK;
    private static final ISocketErrorCallback DEFAULT_SOCKET_ERROR_CALLBACK;
    private static final IHttpResponseHandler DEFAULT_HTTP_RESPONSE_HANDLER;
    static {
        DEFAULT_EXECUTION_CALLBACK = new DefaultExecutionCallback();
        DEFAULT_SOCKET_ERROR_CALLBACK = new DefaultSocketErrorCallback();
        DEFAULT_HTTP_RESPONSE_HANDLER = new DefaultHttpResponseHandler();
    }

    /**
     * SimpleDateFormat is not thread-safe, so updateTimestampDiff parses with a clone rather than
     * with this shared instance.
     */
    private static final SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ZZZZ", Locale.US);

    public enum Method {GET, POST, DELETE, HEAD, PUT}

    private final Context mContext;
    private final IRestClient mClient;
    private final Gson mGson;
    private final Options mOptions = new Options();
    /**
     * Supplies the consumer key, secret and token used for signing; its token is cleared when the
     * server answers with an AuthenticationException.
     */
    private AuthenticationHolder mAuthenticationHolder;
    /**
     * Null by default, in which case callbackException does nothing.
     */
    private IExceptionHandler mExceptionHandler;
    private IExecutionCallback mExecutionCallback;
    private ISocketErrorCallback mSocketErrorCallback;
    private IHttpResponseHandler mHttpResponseHandler;
    private final Pinger pinger;

    public RequestExecutor(Context context, IRestClient client, AuthenticationHolder authenticationHolder) {
        mContext = context;
        mClient = client;
        mAuthenticationHolder = authenticationHolder;
        this.pinger = new Pinger(this);
        mGson = GsonFactory.createGson();
        mExceptionHandler = null;
        mExecutionCallback = DEFAULT_EXECUTION_CALLBACK;
        mSocketErrorCallback = DEFAULT_SOCKET_ERROR_CALLBACK;
        mHttpResponseHandler = DEFAULT_HTTP_RESPONSE_HANDLER;
    }

    /**
     * Parse failures here are wrapped and thrown directly and are not passed to the exception
     * handler, since only execute(request) reports to it.
     */
    public <T> T execute(Sdk4Request request, Class<T> clazz)
            throws RestIOExceptionWrapper, RestStatusCodeExceptionWrapper, RestJsonSyntaxExceptionWrapper, NotAllowedConnectionException, NotAllowedRequestExecution {
        HttpResponse response = execute(request);
        try {
            String bodyString = HttpUtils.getBodyString(response);
            return mGson.fromJson(bodyString, clazz);
        } catch (JsonSyntaxException e) {
            throw new RestJsonSyntaxExceptionWrapper(e);
        } catch (IOException e) {
            throw new RestIOExceptionWrapper(e);
        }
    }

    /**
     * The catch reports any exception, including unchecked ones such as the RuntimeException from
     * signRequest, and then rethrows that same exception unchanged.
     */
    public HttpResponse execute(Sdk4Request request)
            throws RestIOExceptionWrapper, RestStatusCodeExceptionWrapper, NotAllowedConnectionException, NotAllowedRequestExecution {
        try {
            return executeAndHandleHttpErrors(request);
        } catch (Exception e) {
            callbackException(mContext, e);
            throw e;
        }
    }

    /**
     * For example, "api" gives "api.<domain>", while null gives the bare domain.
     */
    public String getRootHost(String subDomain) {
        return subDomain == null ? mOptions.getDomain() : subDomain + "." + mOptions.getDomain();
    }

    public String getRootUrl(String subDomain) {
        return "https://" + getRootHost(subDomain);
    }

    public String getRootApiUrlWithVersionByPrefix(String prefix) {
        return getRootUrl(prefix) + "/v1_1";
    }

    public String getRootApiUrl() {
        return getRootUrl("api");
    }

    public String getRootApiUrlWithVersion() {
        return getRootApiUrlWithVersionByPrefix("api");
    }

    public String getRootUploadUrl() {
        return getRootApiUrlWithVersionByPrefix("upload");
    }

    /**
     * Each pass goes through the socket loop again, which pings and rebuilds the HTTP request from
     * the Sdk4Request. tryIndex counts the passes already repeated, so handlers can limit retries.
     */
    private HttpResponse executeAndHandleHttpErrors(Sdk4Request request)
            throws RestIOExceptionWrapper, NotAllowedConnectionException, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {
        int tryIndex = 0;
        while (true) {
            HttpResponse response = executeAndHandleSocketErrors(request);

            IHttpResponseHandler.Action action = mHttpResponseHandler.onResponse(response, request, tryIndex);
            // A custom handler can defer any case to the default one by returning DEFAULT.
            if (action == IHttpResponseHandler.Action.DEFAULT) {
                action = DEFAULT_HTTP_RESPONSE_HANDLER.onResponse(response, request, tryIndex);
            }

            switch (action) {
                case SUCCESS: return response;
                case REPEAT: {
                    Log.i("RequestExecutor", "Repeating request");
                    ++tryIndex;
                    break;
                }
                case UPDATE_TIMESTAMP: {
                    Log.i("RequestExecutor", "Updating timestamp");
                    // The next pass signs with getOAuthConsumer, which reads the freshly stored
                    // offset.
                    updateTimestampDiff();
                    ++tryIndex;
                    break;
                }
                // The response is returned just as for SUCCESS; only the warning in the log tells
                // the two apart.
                case IGNORE: {
                    Log.w("RequestExecutor", "Handler returned IGNORE action while executing response");
                    return response;
                }
                case THROW_EXCEPTION: {
                    // throwRestStatusCodeException never returns normally, so this case always
                    // ends the loop with an exception.
                    throwRestStatusCodeException(response);
                    break;
                }
                case DEFAULT: {
                    throw new IllegalStateException("Default handler must not return DEFAULT action");
                }
                default: {
                    throw new IllegalStateException("Wrong Action");
                }
            }
        }
    }

    /**
     * Builds the exception from the status line and body. An AuthenticationException first clears
     * the stored token, so later signing in signRequest goes without oauth_token.
     */
    private void throwRestStatusCodeException(HttpResponse response) throws RestStatusCodeExceptionWrapper, RestIOExceptionWrapper {
        try {
            StatusLine statusLine = response.getStatusLine();
            String bodyString = HttpUtils.getBodyString(response);
            throw RestStatusCodeExceptionWrapper.fromResponse(statusLine, bodyString, mGson);
        } catch (IOException e) {
            throw new RestIOExceptionWrapper(e);
        } catch (AuthenticationException e) {
            getAuthenticationHolder().setAuthToken(null);
            throw e;
        }
    }

    /**
     * The request is built once and reused for every retry here. It is signed again on each try,
     * after the allow-execution check, so a retry carries a fresh signature.
     */
    private HttpResponse executeAndHandleSocketErrors(Sdk4Request request)
            throws RestIOExceptionWrapper, NotAllowedConnectionException, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {
        if (!request.isPingRequest()) {
            pinger.ping(mContext);
        }

        HttpRequestBase httpRequestBase = buildRequest(request);
        int tryIndex = 0;
        while (true) {
            mExecutionCallback.checkAllowExecution(mContext, request);

            if (request.isSignRequest()) {
                // Only whether the request has a holder matters; the token itself always comes
                // from this executor's holder.
                boolean withToken = request.getAuthenticationHolder() != null;
                signRequest(withToken, httpRequestBase);
            }

            try {
                return mClient.execute(mContext, httpRequestBase, CONNECTION_TIMEOUT, READ_TIMEOUT, null);
            } catch (IOException e) {
                // tryIndex counts failures so far, so the first failure is reported as try #0.
                Log.e("RequestExecutor", "Try #" + tryIndex + " failed: " + e.getMessage());
                ISocketErrorCallback.Action action = mSocketErrorCallback.onException(e, tryIndex);
                if (action == ISocketErrorCallback.Action.DEFAULT) {
                    action = DEFAULT_SOCKET_ERROR_CALLBACK.onException(e, tryIndex);
                }

                switch (action) {
                    // The loop goes back, checks permission again and re-signs the same built
                    // request.
                    case REPEAT: {
                        ++tryIndex;
                        break;
                    }
                    case THROW_EXCEPTION: {
                        throw new RestIOExceptionWrapper(e);
                    }
                    case DEFAULT: {
                        throw new IllegalStateException("Default handler must not return DEFAULT action");
                    }
                    default: {
                        throw new IllegalStateException("Wrong Action");
                    }
                }
            }
        }
    }

    /**
     * Goes through the socket loop only, skipping the response handler. That is why the client's
     * disabled redirects let the 302 arrive here. Any other status is thrown via
     * throwRestStatusCodeException, and the Location value is passed through Options.prepareURL.
     */
    public String resolveRedirect(String urlToResolve) throws RestIOExceptionWrapper, NotAllowedConnectionException, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {
        Sdk4Request request = new Sdk4Request(urlToResolve, Method.GET, getAuthenticationHolder());
        HttpResponse response = executeAndHandleSocketErrors(request);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY) {
            throwRestStatusCodeException(response);
        }

        Header locationHeader = response.getFirstHeader("Location");
        if (locationHeader == null) {
            throw new IllegalArgumentException("Expected to handle redirect, but Location header is absent");
        }

        String location = locationHeader.getValue();

        return mOptions.prepareURL(location);
    }

    /**
     * A new consumer is made for each signing, and getTimestampDiff may make a network call the
     * first time.
     */
    private OAuthConsumer getOAuthConsumer() throws NotAllowedConnectionException, RestIOExceptionWrapper, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {
        long timestampDiff = getTimestampDiff();
        return new TimestampFixingHttpOAuthConsumer(getAuthenticationHolder().getRestConsumerKey(),
                getAuthenticationHolder().getRestConsumerKeySecret(), timestampDiff);
    }

    private HttpRequestBase buildRequest(Sdk4Request request)
            throws NotAllowedConnectionException, RestIOExceptionWrapper, RestStatusCodeExceptionWrapper {
        return request.buildHttpRequestBase(mContext, getOptions());
    }

    public void signRequest(boolean withToken, HttpRequestBase httpRequestBase) throws NotAllowedConnectionException, RestIOExceptionWrapper, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {
        // Removing the previous header first keeps retries from stacking several Authorization
        // headers.
        httpRequestBase.removeHeaders("Authorization");

        OAuthConsumer oAuthConsumer = getOAuthConsumer();
        String token = withToken ? getAuthenticationHolder().getAuthToken() : null;
        if (token != null) {
            // the stored token is a query string holding oauth_token and oauth_token_secret
            Uri tokenUri = Uri.parse("scheme://domain?" + token);

            // A missing parameter yields null from getQueryParameter.
            String authToken = tokenUri.getQueryParameter("oauth_token");
            String authTokenSecret = tokenUri.getQueryParameter("oauth_token_secret");

            oAuthConsumer.setTokenWithSecret(authToken, authTokenSecret);
        }

        try {
            oAuthConsumer.sign(httpRequestBase);
        } catch (OAuthException e) {
            // OAuthException is not among the declared exceptions, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void updateTimestampDiff()
            throws NotAllowedConnectionException, RestIOExceptionWrapper, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {
        String url = getRootApiUrl() + "/" + PING_SUB_URL;
        // Sent unsigned because signing needs the offset itself: a signed ping would call
        // getTimestampDiff, which would call this method again.
        Sdk4Request request = new Sdk4Request(url, Method.HEAD, null);
        request.setSignRequest(false);
        HttpResponse response = executeAndHandleHttpErrors(request);
        Header date = response.getFirstHeader("Date");
        if (date != null) {
            try {
                Date serverDate = ((SimpleDateFormat) HTTP_DATE_FORMAT.clone()).parse(date.getValue());
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The offset is local time minus server time, so a device 1000 ms ahead stores
                // +1000. A missing or unparsable Date header leaves the stored value unchanged.
                defaultSharedPreferences.edit()
                        .putLong("rest_timestamp_diff", System.currentTimeMillis() - serverDate.getTime())
                        .commit();
            } catch (ParseException e) {
                Log.e("RequestExecutor", e.getMessage());
            }
        }
    }

    /**
     * When the refresh stores nothing (no Date header), this returns 0, and the next call tries
     * the refresh again.
     */
    private long getTimestampDiff()
            throws NotAllowedConnectionException, RestIOExceptionWrapper, RestStatusCodeExceptionWrapper, NotAllowedRequestExecution {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!preferences.contains("rest_timestamp_diff")){
            updateTimestampDiff();
        }
        return preferences.getLong("rest_timestamp_diff",0);
    }

    private void callbackException(Context context, Exception e) {
        if (mExceptionHandler != null) {
            mExceptionHandler.handle(context, e);
        }
    }

    public Options getOptions() {
        return mOptions;
    }

    public void setExceptionHandler(IExceptionHandler exceptionHandler) {
        mExceptionHandler = exceptionHandler;
    }

    /**
     * The execution callback, socket callback and response handler are called without a null
     * check, so passing null to these setters fails at the next request.
     */
    public void setExecutionCallback(IExecutionCallback executionCallback) {
        mExecutionCallback = executionCallback;
    }

    public void setSocketErrorCallback(ISocketErrorCallback socketErrorCallback) {
        mSocketErrorCallback = socketErrorCallback;
    }

    public void setHttpResponseHandler(IHttpResponseHandler httpResponseHandler) {
        mHttpResponseHandler = httpResponseHandler;
    }

    public AuthenticationHolder getAuthenticationHolder() {
        return mAuthenticationHolder;
    }

    public Pinger getPinger() {
        return pinger;
    }

    /**
     * Static, so it uses the base domain from Options rather than any domain set on an executor's
     * Options instance.
     */
    public static String getDefaultApiHost() {
        return "api." + Options.getBaseDomain();
    }
}
