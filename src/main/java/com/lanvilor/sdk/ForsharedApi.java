package com.lanvilor.sdk;

import android.content.Context;

import com.lanvilor.sdk.apis.AuthRequestBuilder;
import com.lanvilor.sdk.apis.DownloadRequestBuilder;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.NotificationRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.apis.SettingsRequestBuilder;
import com.lanvilor.sdk.apis.UploadsRequestBuilder;
import com.lanvilor.sdk.apis.UserRequestBuilder;
import com.lanvilor.sdk.apis.UsersRequestBuilder;
import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.DebugLogConfig;
import com.lanvilor.sdk.client.IRestClient;
import com.lanvilor.sdk.client.Options;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.SpringTemplateRestClient;
import com.lanvilor.sdk.client.callbacks.IExecutionCallback;
import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler;
import com.lanvilor.sdk.client.callbacks.ISocketErrorCallback;
import com.lanvilor.sdk.exceptions.IExceptionHandler;
import com.lanvilor.sdk.upload.UploadManager;

/**
 * Class for Forshared API.
 */
public class ForsharedApi {

    public static final int LIST_LIMIT = 100;

    private final Context mContext;
    private final RequestExecutor mRequestExecutor;
    private final AuthenticationHolder mAuthenticationHolder;
    private final UploadManager uploadManager;

    public ForsharedApi(final Context context, final String consumerKey, final String consumerSecretKey) {
        this(context, consumerKey, consumerSecretKey, new SpringTemplateRestClient());
    }

    public ForsharedApi(final Context context, final String consumerKey, final String consumerSecretKey,
                        final IRestClient restClient) {

        mContext = context;

        mAuthenticationHolder = new AuthenticationHolder(context);
        mAuthenticationHolder.setRestConsumerKey(consumerKey, consumerSecretKey);

        mRequestExecutor = new RequestExecutor(context, restClient, mAuthenticationHolder);
        uploadManager = new UploadManager(context, consumerKey, consumerSecretKey);
    }

    /**
     * Use for Auth {@link AuthRequestBuilder}.
     *
     * @return auth request builder.
     */
    public AuthRequestBuilder auth() {
        return new AuthRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Link to {@link UserRequestBuilder}.
     *
     * @return user request builder.
     */
    public UserRequestBuilder user() {
        return new UserRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    public UsersRequestBuilder users() {
        return new UsersRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Use for Files {@link FilesRequestBuilder}.
     *
     * @return files request builder.
     */
    public FilesRequestBuilder files() {
        return new FilesRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Link to {@link FoldersRequestBuilder}.
     *
     * @return folders request builder.
     */
    public FoldersRequestBuilder folders() {
        return new FoldersRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Link to {@link NotificationRequestBuilder}.
     *
     * @return notification request builder.
     */
    public NotificationRequestBuilder notifications() {
        return new NotificationRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Link to {@link SettingsRequestBuilder}.
     *
     * @return settings request builder.
     */
    public SettingsRequestBuilder settings() {
        return new SettingsRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    public void setAuthenticationToken(final String authToken) {
        mAuthenticationHolder.setAuthToken(authToken);
    }

    /**
     * Link to {@link DownloadRequestBuilder}.
     *
     * @return download request builder.
     */
    public DownloadRequestBuilder downloads() {
        return new DownloadRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Link to {@link UploadsRequestBuilder}.
     *
     * @return uploads request builder.
     */
    public UploadsRequestBuilder uploads() {
        return new UploadsRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * {@link UploadManager}.
     *
     * @return upload manager.
     */
    public UploadManager uploadManager() { return uploadManager; }

    public SearchRequestBuilder search() {
        return new SearchRequestBuilder(mRequestExecutor, mContext, mAuthenticationHolder);
    }

    /**
     * Enables debug logging
     */
    public void enableDebugLogging() {
        DebugLogConfig.enable();
    }

    /**
     * Set exception handler for rest client exceptions.
     *
     * @param exceptionHandler exception handler.
     */
    public void setExceptionHandler(final IExceptionHandler exceptionHandler) {
        mRequestExecutor.setExceptionHandler(exceptionHandler);
    }

    /**
     * Set execution callback for catching any exceptions while executing any rest api methods.
     *
     * @param executionCallback callback.
     */
    public void setExecutionCallback(final IExecutionCallback executionCallback) {
        mRequestExecutor.setExecutionCallback(executionCallback);
    }

    /**
     * Set socket error callback for throwing errors while executing any rest api methods.
     *
     * @param socketErrorCallback {@link ISocketErrorCallback} interface for socket error callback.
     */
    public void setSocketErrorCallback(final ISocketErrorCallback socketErrorCallback) {
        mRequestExecutor.setSocketErrorCallback(socketErrorCallback);
    }

    /**
     * Set a http response handler for catch response codes/location redirect.
     *
     * @param httpResponseHandler {@link IHttpResponseHandler} interface for receive response codes.
     */
    public void setHttpResponseHandler(final IHttpResponseHandler httpResponseHandler) {
        mRequestExecutor.setHttpResponseHandler(httpResponseHandler);
    }

    /**
     * Get the options of the request executor.
     *
     * @return options for api redirects.
     */
    public Options getOptions() { return mRequestExecutor.getOptions(); }

}
