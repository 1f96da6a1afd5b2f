/*
 * Wraps a ForsharedApi client for an Android app. init builds the client from a config provider,
 * installs the exception and HTTP response handlers, and applies the SSL, gzip and base domain
 * settings. asyncInit then starts the upload service, tunes its config and loads a stored auth
 * token from the account holder. The auth methods fetch a token, save it in the account holder and
 * set it on the client. The upload methods turn MediaInfo items into UploadInfo records queued on
 * the upload manager, and several of them broadcast an "onListChanged" intent afterwards.
 */
package com.lanvilor.sdk.wrapper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvilor.sdk.ForsharedApi;
import com.lanvilor.sdk.apis.DownloadRequestBuilder;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.NotificationRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.apis.SettingsRequestBuilder;
import com.lanvilor.sdk.apis.UserRequestBuilder;
import com.lanvilor.sdk.apis.UsersRequestBuilder;
import com.lanvilor.sdk.client.Options;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.IExceptionHandler;
import com.lanvilor.sdk.exceptions.RestStatusCodeExceptionWrapper;
import com.lanvilor.sdk.models.Sdk4Error;
import com.lanvilor.sdk.upload.UploadConfig;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadManager;
import com.lanvilor.sdk.wrapper.accounts.AccountManagerAccountHolder;
import com.lanvilor.sdk.wrapper.accounts.IAccountHolder;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.IConfigProvider;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * The context field is never assigned in this class, so it must be set before init runs, because
 * createApi, asyncInit and sendUploadsListChanged all read it.
 */
public class Api {

    protected Context context;
    protected IConfigProvider configProvider;
    protected IAccountHolder accountHolder;

    /**
     * Stays null until createApi runs; every delegating method dereferences it, so any call made
     * before init throws a NullPointerException.
     */
    private ForsharedApi api;

    /**
     * Pairs a media id with a local file. Entries that uploadRecursive creates for the contents of
     * a directory get id 0.
     */
    public static class MediaInfo implements Serializable {
        long id;
        File file;

        public MediaInfo(long id, File file) {
            this.id = id;
            this.file = file;
        }

        public MediaInfo(long id, String file) {
            this.id = id;
            this.file = new File(file);
        }
    }

    /**
     * The order matters: createApi must run first because asyncInit reads both api and
     * accountHolder.
     */
    protected void init() {
        createApi();
        asyncInit();
    }

    /**
     * Builds the whole client from scratch. A second call replaces api, configProvider and
     * accountHolder with new instances.
     */
    private void createApi() {
        configProvider = createConfigProvider(context);
        String consumerKey = configProvider.getConsumerKey();
        String consumerSecret = configProvider.getConsumerSecret();
        api = new ForsharedApi(context, consumerKey, consumerSecret);

        api.setExceptionHandler(new ApiExceptionHandler());
        api.setHttpResponseHandler(new BaseHttpResponseHandler());

        // SSL and gzip come from the config, but in debug builds asyncInit later switches gzip
        // off, overriding the configured value.
        setSSL(configProvider.isSslEnabled());
        setGZip(configProvider.isGzipEnabled());
        accountHolder = createAccountHolder(context);

        // Options.setBaseDomain is called statically, so the domain applies through Options rather
        // than through this api instance alone.
        setBaseDomain(configProvider.getBaseDomain());
    }

    /**
     * Runs the full init again with a new ForsharedApi, then turns gzip off again in debug builds.
     */
    public void recreateApi() {
        init();

        if (PackageUtils.isDebug(context)) {
            api.getOptions().setUseGZip(false);
        }
    }

    /**
     * Names the two upload types in notifications using string resources. If the upload service
     * has no config yet, nothing is set.
     */
    public void initNotificationLocalizedText() {
        UploadConfig config = api.uploadManager().getUploadService().getUploadConfig();
        if (config != null) {
            config.setLocalizedNameByType(
                    UploadType.CAMERA_UPLOAD.name(), context.getString(R.string.app_camera_upload));
            config.setLocalizedNameByType(
                    UploadType.SIMPLE_UPLOAD.name(), context.getString(R.string.app_upload));
        }
    }

    /**
     * Clears every upload and drops the client's token, then calls asyncInit, which asks the
     * account holder for a token again.
     */
    public void logout() {
        uploadManager().clearAll();
        setAuthenticationToken(null);
        asyncInit();
    }

    public void asyncInit(){
        api.uploadManager().initUploadService();
        // Waits up to Integer.MAX_VALUE for the service. If it does not report ready, the config
        // step is skipped, but the debug gzip and token steps below still run.
        if (api.uploadManager().waitUploadServiceReady(Integer.MAX_VALUE)) {
            UploadConfig cfg = api.uploadManager().getUploadService().getUploadConfig();
            // Sets the limit on active uploads to 2 before saving, so the value is written to the
            // preferences along with the localized names.
            cfg.setMaxActiveAllUploads(2);
            initNotificationLocalizedText();
            cfg.savePreferences();
        }
        if (PackageUtils.isDebug(context)) {
            api.getOptions().setUseGZip(false);
        }

        // A failure to get a token is only logged, and the client keeps whatever token it already
        // had.
        try {
            String token = accountHolder.blockingGetAuthToken(context);
            setAuthenticationToken(token);
        } catch (Exception ex) {
            Log.w("Api", "Cannot get auth token from accountHolder: " + ex.getMessage());
        }
    }

    protected IAccountHolder createAccountHolder(Context context) {
        return new AccountManagerAccountHolder(context);
    }

    protected IConfigProvider createConfigProvider(Context context) {
        return new CustomConfigProvider(context);
    }

    /**
     * The token is saved in the account holder before it is set on the client. If the auth call
     * throws, neither step happens.
     */
    public String authToken(String email, String password) throws ForsharedSdkException {
        String token = api.auth().token(email, password);
        accountHolder.setAuthToken(context, token);
        setAuthenticationToken(token);

        return token;
    }

    public String authTokenFacebook(String accessTokenFacebook) throws ForsharedSdkException {
        String token = api.auth().tokenByFacebook(accessTokenFacebook);
        accountHolder.setAuthToken(context, token);
        setAuthenticationToken(token);

        return token;
    }

    public String authTokenGoogle(String accessTokenGoogle) throws ForsharedSdkException {
        String token = api.auth().tokenByGoogle(accessTokenGoogle);
        accountHolder.setAuthToken(context, token);
        setAuthenticationToken(token);

        return token;
    }

    public UserRequestBuilder user() {
        return api.user();
    }

    public UsersRequestBuilder users() {
        return api.users();
    }

    public FilesRequestBuilder files() {
        return api.files();
    }

    public FoldersRequestBuilder folders() {
        return api.folders();
    }

    public SettingsRequestBuilder settings() {
        return api.settings();
    }

    public NotificationRequestBuilder notifications() {
        return api.notifications();
    }

    public SearchRequestBuilder search() {
        return api.search();
    }

    public DownloadRequestBuilder downloads() {
        return api.downloads();
    }

    public void setAuthenticationToken(String authToken) {
        api.setAuthenticationToken(authToken);
    }

    public UploadManager uploadManager() {
        return api.uploadManager();
    }

    public void setSSL(boolean useSSL) {
        api.getOptions().setUseSSL(useSSL);
    }

    public void setGZip(boolean useGZip) {
        api.getOptions().setUseGZip(useGZip);
    }

    public void setBaseDomain(String baseDomain) {
        Options.setBaseDomain(baseDomain);
    }

    /**
     * Queues one file. Camera uploads start with progress 1 instead of 0.
     */
    protected void upload(String filePath, long size, String folderId, String name, UploadType type, long mediaId, Intent onClickIntent) {
        final UploadInfo uploadInfo = new UploadInfo();
        uploadInfo
                .setLocalFileName(filePath)
                .setFolderId(folderId)
                .setName(name)
                .setSize(size)
                .setUploadType(type.name())
                .setMediaFileId(mediaId)
                .setProgress(type == UploadType.CAMERA_UPLOAD ? 1L : 0L)
                .setOnClickIntent(onClickIntent);

        getUploadManager().load(uploadInfo);
    }

    /**
     * Expands directories depth-first, but every nested file goes to the same folderId, so the
     * folder structure is flattened. For example, [photo.jpg id 7, dir/ holding a.txt and
     * sub/b.txt] gives three uploads into folderId: photo.jpg with id 7, and a.txt and b.txt with
     * id 0.
     */
    protected void uploadRecursive(final MediaInfo[] files, String folderId, final UploadType type, Intent onClickIntent) {
        for (MediaInfo mediaInfo : files) {
            final File file = mediaInfo.file;
            if (file.isFile()) {  // file
                upload(file.getAbsolutePath(), file.length(), folderId, file.getName(), type, mediaInfo.id, onClickIntent);
            } else { // folder
                File[] childFiles = file.listFiles();
                // listFiles returns null when the directory cannot be read or when the path is not
                // a directory, so that entry is logged and skipped.
                if (childFiles == null) {
                    Log.e("Api", "Child files is null for file " + file.getName());
                } else {
                    int i = 0;
                    MediaInfo[] newFiles = new MediaInfo[childFiles.length];
                    for (File f : childFiles) {
                        newFiles[i++] = new MediaInfo(0L, f);
                    }
                    uploadRecursive(newFiles, folderId, type, onClickIntent);
                }
            }
        }
    }

    /**
     * Same as update; both pass the record to the upload manager.
     */
    public void updateItem(UploadInfo uploadInfo) {
        update(uploadInfo);
    }

    public void update(UploadInfo uploadInfo) {
        api.uploadManager().update(uploadInfo);
    }

    /**
     * Unlike uploadAsync, this does not expand directories. Each entry is queued directly as a
     * CAMERA_UPLOAD, and one broadcast is sent after the whole batch.
     */
    public void uploadCamera(Collection<MediaInfo> files, String folderId, final Intent onClickIntent) {
        for (MediaInfo mediaInfo : files) {
            upload(mediaInfo.file.getAbsolutePath(), mediaInfo.file.length(),
                    folderId, mediaInfo.file.getName(), UploadType.CAMERA_UPLOAD, mediaInfo.id,
                    onClickIntent);
        }
        sendUploadsListChanged();
    }

    /**
     * Turns the collection into an array so that uploadRecursive can take it and the arrays it
     * builds for child files in the same way.
     */
    protected void upload(Collection<MediaInfo> filePaths, String folderId, UploadType type, Intent onClickIntent) {
        uploadRecursive(filePaths.toArray(new MediaInfo[filePaths.size()]), folderId, type, onClickIntent);
    }

    public void uploadAsync(Collection<MediaInfo> filePaths, String folderId, UploadType type, Intent onClickIntent) {
        upload(filePaths, folderId, type, onClickIntent);
        sendUploadsListChanged();
    }

    /**
     * Wraps a single item in a one-element list so it goes through the same recursive path as a
     * batch.
     */
    public void uploadAsync(MediaInfo file, String folderId, UploadType type, Intent onClickIntent) {
        Collection<MediaInfo> files = new ArrayList<MediaInfo>(1);
        files.add(file);
        upload(files, folderId, type, onClickIntent);
        sendUploadsListChanged();
    }

    public List<UploadInfo> uploadsActive() {
        return uploads(UploadInfo.ACTIVE_UPLOADS, UploadType.SIMPLE_UPLOAD);
    }

    public List<UploadInfo> uploadsCameraActive() {
        return uploads(UploadInfo.ACTIVE_UPLOADS, UploadType.CAMERA_UPLOAD);
    }

    public List<UploadInfo> uploadsRecently() {
        return uploads(UploadInfo.RECENTLY_UPLOADS, null);
    }

    /**
     * A null type is passed to query as a null type name, and uploadsRecently relies on this. A
     * null result becomes an empty list, and the caller always gets a fresh ArrayList.
     */
    public List<UploadInfo> uploads(EnumSet<UploadInfo.UploadStatus> status, UploadType type) {
        UploadInfo[] array = getUploadManager()
                .query(
                        status,
                        type == null ? null : type.name(),
                        Integer.MAX_VALUE
                );
        return array == null ? new ArrayList<UploadInfo>() : new ArrayList<UploadInfo>(Arrays.asList(array));
    }

    /**
     * Clears history for both upload types, one call per type name.
     */
    public void clearRecently() {
        getUploadManager().clearHistory(UploadType.SIMPLE_UPLOAD.name());
        getUploadManager().clearHistory(UploadType.CAMERA_UPLOAD.name());
    }

    public void clearCameraUpload() {
        getUploadManager().cancel(UploadType.CAMERA_UPLOAD.name());
    }

    /**
     * Cancels a single upload by its local id and broadcasts the change. The type-based cancel
     * below does not broadcast.
     */
    public void cancelUpload(long localFileId) {
        getUploadManager().cancel(localFileId);
        sendUploadsListChanged();
    }


    public void cancelUpload(UploadType type) {
        getUploadManager().cancel(type.name());
    }

    /**
     * Cancels the upload, then queues the same file again as a new upload with the same fields.
     * UploadType.valueOf throws IllegalArgumentException if the stored type string is not an enum
     * name.
     */
    public void skipUpload(UploadInfo uploadInfo) {
        final long localId = uploadInfo.getLocalId();
        cancelUpload(localId);

        upload(uploadInfo.getLocalFileName(), uploadInfo.getSize(), uploadInfo.getFolderId(), uploadInfo.getName(), UploadType.valueOf(uploadInfo.getUploadType()),
                uploadInfo.getMediaFileId(), uploadInfo.getOnClickIntent());
        sendUploadsListChanged();
    }

    /**
     * Resumes a single upload by its local id, with no broadcast.
     */
    public void refreshUpload(long localFileId) {
        getUploadManager().resume(localFileId);
    }

    public void pauseCameraUpload() {
        getUploadManager().pause(UploadType.CAMERA_UPLOAD.name());
    }

    public void resumeCameraUpload() {
        getUploadManager().resume(UploadType.CAMERA_UPLOAD.name());
    }

    /**
     * True only when no SIMPLE_UPLOAD counts as active and at least one CAMERA_UPLOAD does; this
     * costs two count queries.
     */
    public boolean hasActiveCameraUploadAndNoSimpleUpload() {
        return !hasActiveUploads(UploadType.SIMPLE_UPLOAD) && hasActiveUploads(UploadType.CAMERA_UPLOAD);
    }

    public boolean hasActiveUploads(UploadType type) {
        final int queryCount = getUploadManager().queryCount(UploadInfo.ACTIVE_UPLOADS, type.name());
        return queryCount > 0;
    }

    /**
     * Stored in UploadInfo and passed to the upload manager by name(), so renaming a constant
     * breaks matching against existing records.
     */
    public enum UploadType {
        SIMPLE_UPLOAD,
        CAMERA_UPLOAD,
    }

    /**
     * Receivers must register for the plain action string "onListChanged".
     */
    private void sendUploadsListChanged() {
        Intent updateList = new Intent("onListChanged");
        context.sendBroadcast(updateList);
    }

    private UploadManager getUploadManager() {
        return api.uploadManager();
    }

    /**
     * this exception handler logs api exceptions and reports them to {@link GoogleAnalyticsUtils}
     * @see GoogleAnalyticsUtils#eventException(String, String, String)
     **/
    private class ApiExceptionHandler implements IExceptionHandler {
        /**
         * Logs every exception. Analytics gets REST errors only when they carry a cloud error
         * whose status code is not 302; any other exception is reported under its class name.
         */
        @Override
        public void handle(Context context, Exception exception) {
            Log.e("ApiExceptionHandler", exception.getMessage(), exception);

            if (exception instanceof RestStatusCodeExceptionWrapper) {
                RestStatusCodeExceptionWrapper restException = (RestStatusCodeExceptionWrapper) exception;
                Sdk4Error cloudError = restException.getCloudError();
                // A REST exception with no cloud error, or with status 302, is only logged.
                if (cloudError != null && cloudError.getStatusCode() != 302){
                    GoogleAnalyticsUtils.eventException(
                            "RestStatusCodeException",
                            String.format("%s [%s]", restException.getReasonPhrase(), cloudError.getCode()),
                            Log.getStackTraceString(restException)
                    );
                }
            } else {
                GoogleAnalyticsUtils.eventException(
                        exception.getClass().getName(),
                        exception.getMessage(),
                        Log.getStackTraceString(exception)
                );
            }
        }
    }


}
