/*
 * Wraps the public operations of Api with thread handling and optional tracing under the "Api" log
 * tag. Operations that return nothing and need not block are packed into BackgroundExecutor tasks
 * and return at once. Most others call BackgroundExecutor.checkBgThread first, then run
 * synchronously off the main thread, and a few go straight to super on whatever thread calls them.
 * When INFO is loggable for "Api", traced calls log an entry line with their arguments and an exit
 * line with the elapsed milliseconds, with tokens and passwords masked. The private constructor
 * leaves getInstance_ as the only way to get the single shared instance.
 */
package com.lanvilor.sdk.wrapper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.NotificationRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.apis.SettingsRequestBuilder;
import com.lanvilor.sdk.apis.UserRequestBuilder;
import com.lanvilor.sdk.apis.UsersRequestBuilder;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.upload.UploadInfo;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Api_
    extends Api
{
    /**
     * Holds the application context given at construction; init_ copies it into the inherited
     * context field.
     */
    private Context context_;
    /**
     * Stays null until the first getInstance_ call and is never reassigned after that.
     */
    private static Api_ instance_;

    private Api_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds and initialises the instance; later calls return that same object and
     * ignore their context argument.
     */
    public static Api_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is replaced with null while the instance is built and
            // initialised, and the previous one is put back right after, so the shared notifier is
            // left as it was found.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the given context, for example an Activity,
            // is not held by the singleton.
            instance_ = new Api_(context.getApplicationContext());
            // instance_ is already assigned when init_ runs, so a getInstance_ call made during
            // init returns this same object, not yet fully initialised, rather than building a
            // second one.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The context field is set first so it already holds a value when init() and, through it,
        // Api's own init run.
        context = context_;
        // This calls the overriding init below, so initialisation is traced like any other call.
        init();
    }

    public void updateItem(final UploadInfo uploadInfo) {
        // Returns to the caller at once; super.updateItem runs later on a background thread, so
        // the caller sees neither completion nor any exception.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // The loggable check is made once per call; when INFO is off, the else branch
                    // calls super with no formatting or timing work.
                    if (Log.isLoggable("Api", Log.INFO)) {
                        Log.i("Api", String.format("Entering [void updateItem(uploadInfo = %s)]", uploadInfo));
                        long start = System.currentTimeMillis();
                        try {
                            Api_.super.updateItem(uploadInfo);
                        } finally {
                            // Being in finally, the exit line is logged even when super throws;
                            // for example, a start of 1000 ms and an end of 1250 ms logs a
                            // duration of 250.
                            long duration = System.currentTimeMillis() - start;
                            Log.i("Api", String.format("Exiting [void updateItem(UploadInfo)], duration in ms: %d", duration));
                        }
                    } else {
                        Api_.super.updateItem(uploadInfo);
                    }
                } catch (Throwable e) {
                    // Any Throwable, errors included, is passed to the default uncaught-exception
                    // handler with the worker thread, so a failure is not lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public boolean hasActiveCameraUploadAndNoSimpleUpload() {
        // Fails on the main thread before any logging or work, so this method may only be called
        // from a background thread.
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", "Entering [boolean hasActiveCameraUploadAndNoSimpleUpload()]");
            long start = System.currentTimeMillis();
            // Starts as null so that, if super throws, the exit line reports null as the returned
            // value.
            Boolean returnObject = null;
            try {
                returnObject = super.hasActiveCameraUploadAndNoSimpleUpload();
                // The value is computed, then the finally block logs it with the duration, and
                // only then is it returned.
                return returnObject;
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [boolean hasActiveCameraUploadAndNoSimpleUpload() returning: %s], duration in ms: %d", returnObject, duration));
            }
        }
        return super.hasActiveCameraUploadAndNoSimpleUpload();
    }

    /**
     * Runs the whole upload on the calling thread and returns only when super.upload has finished.
     */
    public void upload(String filePath, long size, String parentFolderId, String name, UploadType uploadType, long mediaFileId, Intent onClickIntent) {
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", String.format("Entering [void upload(filePath = %s, size = %s, parentFolderId = %s, name = %s, uploadType = %s, mediaFileId = %s, onClickIntent = %s)]", filePath, size, parentFolderId, name, uploadType, mediaFileId, onClickIntent));
            long start = System.currentTimeMillis();
            try {
                super.upload(filePath, size, parentFolderId, name, uploadType, mediaFileId, onClickIntent);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void upload(String, long, String, String, UploadType, long, Intent)], duration in ms: %d", duration));
            }
        } else {
            super.upload(filePath, size, parentFolderId, name, uploadType, mediaFileId, onClickIntent);
        }
    }

    public String authTokenGoogle(String tokenGp)
        throws ForsharedSdkException
    {
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            // The Google token is masked on entry, and the returned token is masked on exit.
            Log.i("Api", String.format("Entering [java.lang.String authTokenGoogle(tokenGp = %s)]", "<hidden>"));
            long start = System.currentTimeMillis();
            try {
                return super.authTokenGoogle(tokenGp);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [java.lang.String authTokenGoogle(String) returning: %s], duration in ms: %d", "<hidden>", duration));
            }
        }
        return super.authTokenGoogle(tokenGp);
    }

    /**
     * Has no thread check, so it runs on whichever thread calls it, the main thread included.
     */
    public void refreshUpload(long localId) {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", String.format("Entering [void refreshUpload(localId = %s)]", localId));
            long start = System.currentTimeMillis();
            try {
                super.refreshUpload(localId);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void refreshUpload(long)], duration in ms: %d", duration));
            }
        } else {
            super.refreshUpload(localId);
        }
    }

    /**
     * Has no thread check; it first runs from init_ inside getInstance_, on whichever thread asks
     * for the instance first.
     */
    public void init() {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", "Entering [void init()]");
            long start = System.currentTimeMillis();
            try {
                super.init();
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void init()], duration in ms: %d", duration));
            }
        } else {
            super.init();
        }
    }

    public String authToken(String username, String password)
        throws ForsharedSdkException
    {
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            // The username is logged as given while the password and the returned token are
            // masked.
            Log.i("Api", String.format("Entering [java.lang.String authToken(username = %s, password = %s)]", username, "<hidden>"));
            long start = System.currentTimeMillis();
            try {
                return super.authToken(username, password);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [java.lang.String authToken(String, String) returning: %s], duration in ms: %d", "<hidden>", duration));
            }
        }
        return super.authToken(username, password);
    }

    public void resumeCameraUpload() {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", "Entering [void resumeCameraUpload()]");
            long start = System.currentTimeMillis();
            try {
                super.resumeCameraUpload();
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void resumeCameraUpload()], duration in ms: %d", duration));
            }
        } else {
            super.resumeCameraUpload();
        }
    }

    /**
     * Has no thread check; when traced, the exit line includes the string form of the returned
     * list.
     */
    public List<UploadInfo> uploads(EnumSet<UploadInfo.UploadStatus> status, UploadType uploadType) {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", String.format("Entering [java.util.List<com.lanvilor.sdk.upload.UploadInfo> uploads(status = %s, uploadType = %s)]", status, uploadType));
            long start = System.currentTimeMillis();
            List<UploadInfo> returnObject = null;
            try {
                returnObject = super.uploads(status, uploadType);
                return returnObject;
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [java.util.List<com.lanvilor.sdk.upload.UploadInfo> uploads(EnumSet<UploadStatus>, UploadType) returning: %s], duration in ms: %d", returnObject, duration));
            }
        }
        return super.uploads(status, uploadType);
    }

    /**
     * Has no thread check and runs on the caller's thread.
     */
    public void clearCameraUpload() {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", "Entering [void clearCameraUpload()]");
            long start = System.currentTimeMillis();
            try {
                super.clearCameraUpload();
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void clearCameraUpload()], duration in ms: %d", duration));
            }
        } else {
            super.clearCameraUpload();
        }
    }

    /**
     * The Facebook token is masked on entry, and the returned token is masked on exit.
     */
    public String authTokenFacebook(String tokenFb)
        throws ForsharedSdkException
    {
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", String.format("Entering [java.lang.String authTokenFacebook(tokenFb = %s)]", "<hidden>"));
            long start = System.currentTimeMillis();
            try {
                return super.authTokenFacebook(tokenFb);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [java.lang.String authTokenFacebook(String) returning: %s], duration in ms: %d", "<hidden>", duration));
            }
        }
        return super.authTokenFacebook(tokenFb);
    }

    public void clearRecently() {
        // Queued in the same way as updateItem: returns at once, and failures go to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    if (Log.isLoggable("Api", Log.INFO)) {
                        Log.i("Api", "Entering [void clearRecently()]");
                        long start = System.currentTimeMillis();
                        try {
                            Api_.super.clearRecently();
                        } finally {
                            long duration = System.currentTimeMillis() - start;
                            Log.i("Api", String.format("Exiting [void clearRecently()], duration in ms: %d", duration));
                        }
                    } else {
                        Api_.super.clearRecently();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Unlike updateItem, this runs super.update on the calling thread after the background-thread
     * check.
     */
    public void update(UploadInfo uploadInfo) {
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", String.format("Entering [void update(uploadInfo = %s)]", uploadInfo));
            long start = System.currentTimeMillis();
            try {
                super.update(uploadInfo);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void update(UploadInfo)], duration in ms: %d", duration));
            }
        } else {
            super.update(uploadInfo);
        }
    }

    /**
     * Has no thread check and runs on the caller's thread.
     */
    public void cancelUpload(long localId) {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", String.format("Entering [void cancelUpload(localId = %s)]", localId));
            long start = System.currentTimeMillis();
            try {
                super.cancelUpload(localId);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void cancelUpload(long)], duration in ms: %d", duration));
            }
        } else {
            super.cancelUpload(localId);
        }
    }

    public void pauseCameraUpload() {
        if (Log.isLoggable("Api", Log.INFO)) {
            Log.i("Api", "Entering [void pauseCameraUpload()]");
            long start = System.currentTimeMillis();
            try {
                super.pauseCameraUpload();
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void pauseCameraUpload()], duration in ms: %d", duration));
            }
        } else {
            super.pauseCameraUpload();
        }
    }

    public void setAuthenticationToken(String authToken) {
        BackgroundExecutor.checkBgThread();
        if (Log.isLoggable("Api", Log.INFO)) {
            // The token is masked on entry; the exit line carries no value because nothing is
            // returned.
            Log.i("Api", String.format("Entering [void setAuthenticationToken(authToken = %s)]", "<hidden>"));
            long start = System.currentTimeMillis();
            try {
                super.setAuthenticationToken(authToken);
            } finally {
                long duration = System.currentTimeMillis() - start;
                Log.i("Api", String.format("Exiting [void setAuthenticationToken(String)], duration in ms: %d", duration));
            }
        } else {
            super.setAuthenticationToken(authToken);
        }
    }

    public void skipUpload(final UploadInfo uploadInfo) {
        // Queued and traced like updateItem; the given uploadInfo object is used by the task as it
        // is when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    if (Log.isLoggable("Api", Log.INFO)) {
                        Log.i("Api", String.format("Entering [void skipUpload(uploadInfo = %s)]", uploadInfo));
                        long start = System.currentTimeMillis();
                        try {
                            Api_.super.skipUpload(uploadInfo);
                        } finally {
                            long duration = System.currentTimeMillis() - start;
                            Log.i("Api", String.format("Exiting [void skipUpload(UploadInfo)], duration in ms: %d", duration));
                        }
                    } else {
                        Api_.super.skipUpload(uploadInfo);
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void uploadAsync(final MediaInfo mediaInfo, final String parentFolderId, final UploadType uploadType, final Intent onClickIntent) {
        // Queued with no tracing at any log level; only failures reach the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Api_.super.uploadAsync(mediaInfo, parentFolderId, uploadType, onClickIntent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void uploadAsync(final Collection<MediaInfo> files, final String parentFolderId, final UploadType uploadType, final Intent onClickIntent) {
        // The collection is captured by reference, not copied here, so changes the caller makes
        // before the task runs are seen by super.uploadAsync.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Api_.super.uploadAsync(files, parentFolderId, uploadType, onClickIntent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void asyncInit() {
        // Returns before Api's asyncInit has started; nothing is traced.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Api_.super.asyncInit();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * This and each method after it only checks for a background thread and delegates, with no
     * tracing.
     */
    public List<UploadInfo> uploadsCameraActive() {
        BackgroundExecutor.checkBgThread();
        return super.uploadsCameraActive();
    }

    /**
     * Only getting the builder is checked; what the caller later does with it is not checked here.
     */
    public UsersRequestBuilder users() {
        BackgroundExecutor.checkBgThread();
        return super.users();
    }

    public NotificationRequestBuilder notifications() {
        BackgroundExecutor.checkBgThread();
        return super.notifications();
    }

    public List<UploadInfo> uploadsRecently() {
        BackgroundExecutor.checkBgThread();
        return super.uploadsRecently();
    }

    /**
     * Synchronous form of the collection upload: it blocks the background caller, whereas
     * uploadAsync returns at once.
     */
    public void upload(Collection<MediaInfo> files, String parentFolderId, UploadType uploadType, Intent onClickIntent) {
        BackgroundExecutor.checkBgThread();
        super.upload(files, parentFolderId, uploadType, onClickIntent);
    }

    public List<UploadInfo> uploadsActive() {
        BackgroundExecutor.checkBgThread();
        return super.uploadsActive();
    }

    public void uploadCamera(Collection<MediaInfo> files, String parentFolderId, Intent onClickIntent) {
        BackgroundExecutor.checkBgThread();
        super.uploadCamera(files, parentFolderId, onClickIntent);
    }

    public FilesRequestBuilder files() {
        BackgroundExecutor.checkBgThread();
        return super.files();
    }

    public FoldersRequestBuilder folders() {
        BackgroundExecutor.checkBgThread();
        return super.folders();
    }

    /**
     * Takes an array rather than a collection and runs synchronously after the thread check.
     */
    public void uploadRecursive(MediaInfo[] files, String parentFolderId, UploadType uploadType, Intent onClickIntent) {
        BackgroundExecutor.checkBgThread();
        super.uploadRecursive(files, parentFolderId, uploadType, onClickIntent);
    }

    public UserRequestBuilder user() {
        BackgroundExecutor.checkBgThread();
        return super.user();
    }

    public SettingsRequestBuilder settings() {
        BackgroundExecutor.checkBgThread();
        return super.settings();
    }

    public SearchRequestBuilder search() {
        BackgroundExecutor.checkBgThread();
        return super.search();
    }
}
