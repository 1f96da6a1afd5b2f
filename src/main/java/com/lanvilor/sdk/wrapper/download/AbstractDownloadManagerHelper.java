/*
 * Starts, tracks and stops downloads through the Api's downloads service, keeping one
 * DownloadListener per source id in a static map that all instances share. A start request checks
 * connectivity and skips source ids already in the map. It then clears the target file, creates
 * the folder, checks free space and enqueues the download. A listener then writes each status
 * change through the IDatabaseWorker and sends a broadcast for it. Failures are kept in a
 * DownloadRetryInfoHolder unless the reason is HTTP 403 or the stop was deliberate. initFields
 * must run before any download call, and mContext, which is never assigned here, must already hold
 * a context.
 */
package com.lanvilor.sdk.wrapper.download;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanvilor.sdk.client.ConnectivityUtils;
import com.lanvilor.sdk.client.callbacks.DownloadBroadcastReceiver;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.R;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Set;

public abstract class AbstractDownloadManagerHelper {

    /**
     * These broadcasts carry only their action and no extras, so a receiver learns only that
     * something changed and must read the details elsewhere.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "org.androidannotations.download_progress";
    public static final String ACTION_DOWNLOAD_STATUS_CHANGED = "org.androidannotations.download_status";
    public static final String ACTION_DOWNLOAD_COMPLETE = "org.androidannotations.download_complete";
    /**
     * Static and keyed by source id, so every helper instance and the static query methods share
     * one map; it has no locking of its own.
     */
    protected static HashMap<String, DownloadListener> mListeners = new HashMap<String, DownloadListener>();
    protected Context mContext;
    private Api mApi;

    public final String SERIAL_START_DOWNLOAD = "start_download";
    private IDatabaseWorker databaseWorker;
    /**
     * Starts null and is created on first use, so always reach it through
     * getDownloadRetryInfoHolder.
     */
    private DownloadRetryInfoHolder mDownloadRetryInfoHolder = null;

    protected abstract Api createApi();

    protected abstract IDatabaseWorker createDatabaseWorker();

    /**
     * Fills the two fields that every download, stop and rebuild path dereferences; until it runs
     * those paths cannot work.
     */
    protected void initFields() {
        databaseWorker = createDatabaseWorker();
        mApi = createApi();
    }

    /**
     * Does nothing for a null info. The url is passed as null, so an info without a source id is
     * rejected with a log line by the six-argument overload.
     */
    public void startDownloadFile(FileDownloadInfo info, String messStart, Intent onClickIntent) {
        if (info != null) {
            startDownloadFile(info.getSourceId(), null, info.getFileName(), info.getDestination(), messStart, onClickIntent);
        }
    }

    /**
     * Unlike the url overload, this one requires a source id and always enqueues by source id with
     * a null url.
     */
    public void startDownloadFile(String sourceId, String fileName, String destination, String messStart, Intent onClickIntent) {

        if (sourceId == null) {
            Log.e("AbstractDownloadManager", "Source id must not be null");
        } else if (fileName == null || destination == null) {
            Log.e("AbstractDownloadManager", "fileName and destination must not be null");
        } else {
            doStartDownloadFile(sourceId, null, fileName, destination, messStart, onClickIntent, false);
        }

    }

    /**
     * Shows no toast or start message. The true flag also becomes the listener's saveInHistory
     * value, and on failure the request writes status 491 instead of alerting.
     */
    public void startDownloadFileHidden(String sourceId, String fileName, String destination) {
        if (sourceId == null) {
            Log.e("AbstractDownloadManager", "Source id must not be null");
        } else if (fileName == null || destination == null) {
            Log.e("AbstractDownloadManager", "fileName and destination must not be null");
        } else {
            doStartDownloadFile(sourceId, null, fileName, destination, null, null, true);
        }
    }

    /**
     * A url alone is enough here, but with no source id the download gets no listener, no status
     * writes and no retry entry.
     */
    public void startDownloadFile(String sourceId, String url, String fileName, String destination, String messStart, Intent onClickIntent) {
        if (sourceId == null && url == null) {
            Log.e("AbstractDownloadManager", "Source id or url must not be null");
        } else if (fileName == null || destination == null) {
            Log.e("AbstractDownloadManager", "fileName and destination must not be null");
        } else {
            doStartDownloadFile(sourceId, url, fileName, destination, messStart, onClickIntent, false);
        }
    }

    @SuppressWarnings("ConstantConditions")
    protected void doStartDownloadFile(String sourceId, String url,
                                       String fileName,
                                       String destination, String messStart, Intent onClickIntent, boolean hideNotification) {
        // When offline nothing is enqueued; only a visible request shows the connection toast, and
        // a hidden one gets no status write.
        if (!ConnectivityUtils.isOnline(mContext)) {
            if (!hideNotification) {
                showAlert(mContext.getResources().getString(R.string.error_message_connection));
            }
        } else {
            try {
                if (Constants.LOGV) {
                    Log.v("DownloadManager", "initiating download for " + fileName);
                }
                // A source id that already has a listener is treated as in progress, and the
                // request is dropped with only a verbose log.
                if (!isSourceIdExists(sourceId)) {
                    executeDownload(sourceId, url, fileName, destination, messStart, onClickIntent, hideNotification);
                    if (Constants.LOGV) {
                        Log.v("DownloadManager", "download request completed successfully for " + fileName);
                    }
                } else {
                    if (Constants.LOGV) {
                        Log.v("DownloadManager", "download request already exists " + fileName);
                    }
                }
            } catch (Throwable e) {
                Log.w("DownloadManager", "Aborting request for download " + fileName
                        + ": " + e.getMessage(), e);
                // Reports the wrapped cause when there is one, otherwise the throwable itself.
                Throwable cause = e.getCause();
                if (cause != null) {
                    GoogleAnalyticsUtils.exception(cause);
                } else {
                    GoogleAnalyticsUtils.exception(e);
                }
                // Deletes any partial file left by the failed request, and drops its listener.
                cleanupDestination(fileName, destination);
                removeListener(getListenerBySourceId(sourceId));
                // Only hidden requests write their failure, as status 491, and lose any retry
                // entry; visible ones are only logged.
                if (hideNotification) {
                    getDownloadRetryInfoHolder().removeInfo(sourceId);
                    databaseWorker.notifyDownloadStatusThroughDatabase(mContext,
                            491,
                            sourceId, fileName, destination, hideNotification);
                }
            }
        }
    }

    public void startDownloadFiles(FileDownloadInfo[] infos) {
        if (infos != null) {
            for (FileDownloadInfo info : infos) {
                // Each info supplies its own click intent, and no start message is shown.
                startDownloadFile(info, null, info.getOnClickIntent());
            }
        }
    }


    public void stopDownloadFile(String sourceId) {
        doStopDownloadFile(sourceId);
    }

    /**
     * Cancels the tracked download if there is one. Whether or not a listener exists, it then
     * clears retry info, writes status 490, broadcasts a change and removes the stored download
     * id. saveInHistory stays false when no listener is found.
     */
    protected void doStopDownloadFile(String sourceId) {
        DownloadListener listener = getListenerBySourceId(sourceId);
        boolean saveInHistory = false;
        if (listener != null) {
            long dmFileId = listener.getDownloadFileId();
            saveInHistory = listener.mSaveInHistory;
            // Marked before cancelling, so that if onError still runs for this listener it writes
            // 490 instead of 491, skips a second cancel and adds no retry entry.
            listener.prepareToCancel();
            removeListener(listener);
            boolean res = mApi.downloads().cancel(dmFileId);

            if (!res) {
                Log.e("DOWNLOAD", "Removing " + sourceId + " failed.");
            }
        }

        getDownloadRetryInfoHolder().removeInfo(sourceId);
        databaseWorker.notifyDownloadStatusThroughDatabase(mContext, 490, sourceId, null, null, saveInHistory);
        reportStatusChanged(mContext);
        databaseWorker.removeDmFileIdInDatabase(mContext, sourceId);

    }

    /**
     * Unlike doStopDownloadFile, only listeners with mSaveInHistory set are cancelled and removed;
     * the others keep running and stay in the map. Nothing is written to the database, and retry
     * info is cleared in every case.
     */
    protected void doStopForLogout(String sourceId) {
        DownloadListener listener = getListenerBySourceId(sourceId);
        if (listener != null) {
            long dmFileId = listener.getDownloadFileId();
            if (listener.mSaveInHistory) {
                listener.prepareToCancel();
                removeListener(listener);
                boolean res = mApi.downloads().cancel(dmFileId);
                if (!res) {
                    Log.e("DOWNLOAD", "Removing " + sourceId + " failed.");
                }
            }
        }
        getDownloadRetryInfoHolder().removeInfo(sourceId);
    }


    public void stopAllDownloads() {
        if (getCount() > 0) {
            Set<String> sourceIds = getSourceIds();
            //avoid ConcurrentModificationException
            String[] ids = new String[sourceIds.size()];
            sourceIds.toArray(ids);

            for (String sourceId : ids) {
                doStopDownloadFile(sourceId);
            }
        }
    }

    public void stopForLogout() {
        if (getCount() > 0) {
            Set<String> sourceIds = getSourceIds();
            //avoid ConcurrentModificationException
            String[] ids = new String[sourceIds.size()];
            sourceIds.toArray(ids);
            for (String sourceId : ids) {
                doStopForLogout(sourceId);
            }
        }
    }

    /**
     * Only unregisters and forgets the listeners; the downloads keep running in the service and no
     * status is written.
     */
    public void removeAllListeners() {
        if (getCount() > 0) {
            Set<String> sourceIds = getSourceIds();
            //avoid ConcurrentModificationException
            String[] ids = new String[sourceIds.size()];
            sourceIds.toArray(ids);

            for (String sourceId : ids) {
                removeListener(getListenerBySourceId(sourceId));
            }
        }
    }

    protected void executeDownload(String sourceId, String url, String fileName, String destination,
                                   String messStart, Intent onClickIntent, boolean hideNotification) throws AuthenticatorException, OperationCanceledException, IOException, ForsharedSdkException {
        // Any existing file at the target path is deleted before the new request is made.
        cleanupDestination(fileName, destination);

        Boolean destinationExists = true;
        File folder = new File(destination);
        if (!folder.exists()) {
            destinationExists = folder.mkdirs();
        }

        // If the folder cannot be created the method returns with no alert, no status write and no
        // listener.
        if (!destinationExists) {
            return;
        }

        // Free space is checked only for source-id downloads, because the needed size is looked up
        // in the database by source id.
        if (sourceId != null) {
            long free = checkFreeSpace(sourceId, destination);
            // checkFreeSpace returns -1 when there is room and the needed byte count when there is
            // not, so a positive value means stop here.
            if (free > 0) {
                String mess = mContext.getString(R.string.download_error_not_enough_free_space_on_device_ex);
                if (!hideNotification) {
                    showAlert(String.format(mess, fileName));
                } else {
                    databaseWorker.notifyDownloadStatusThroughDatabase(mContext, 491,
                            sourceId, fileName, destination, hideNotification);
                }
                return;
            }
        }

        long dmFileId;
        if (url == null) {
            dmFileId = mApi.downloads().load(sourceId, fileName, destination, onClickIntent, hideNotification);
        } else {
            dmFileId = mApi.downloads().loadByUrl(url, fileName, destination, onClickIntent, hideNotification);
        }

        // A negative id means the service enqueued nothing, so the method returns without a
        // listener or a status write.
        if (dmFileId < 0) {
            return;
        }

        DownloadListener listener = null;
        // Only source-id downloads are tracked; url-only downloads are enqueued and left alone.
        if (sourceId != null) {
            listener = new DownloadListener(mContext, sourceId, dmFileId, fileName, destination, hideNotification);
            addListener(listener);
            Log.w("AbstractDownloadManager", "Added listener for sourceId=" + sourceId + ", dmId=" + dmFileId);
        }

        // Checks right after enqueue for downloads that failed at once. These get no listener and
        // are cancelled. Retry info is kept unless the reason is 403 or the download is url-only.
        long currentStatus = mApi.downloads().getStatus(dmFileId);
        int reason = mApi.downloads().getReason(dmFileId);
        if (currentStatus == DownloadManager.STATUS_FAILED) {
            Log.e("LISTENER", "error " + String.valueOf(dmFileId) + " with reason "
                    + String.valueOf(reason));
            if (listener != null) {
                removeListener(listener);
            }

            mApi.downloads().cancel(dmFileId);
            // For example, reason 403 with a source id removes the retry entry, while reason 404
            // with a source id adds one.
            if (reason != HttpURLConnection.HTTP_FORBIDDEN && sourceId != null) {
                getDownloadRetryInfoHolder().addInfo(sourceId, destination);
            } else {
                getDownloadRetryInfoHolder().removeInfo(sourceId);
            }
        } else {

            // The start message is shown for url-only downloads too, provided the request did not
            // fail at once.
            if (!TextUtils.isEmpty(messStart)) {
                showAlert(messStart);
            }

            if (sourceId != null) {

                // Status 188 is written first, and onDownloadStarted below then writes 192, so the
                // database goes through both values.
                databaseWorker.notifyDownloadStatusThroughDatabase(
                        mContext, 188,
                        sourceId, fileName, destination, hideNotification);

                // removeDmFileIdInDatabase clears this id again when the download completes, fails
                // or is stopped.
                databaseWorker.saveDmFileIdInDatabase(mContext, dmFileId, sourceId);

                listener.registerReceiver();

                reportStatusChanged(mContext);

                listener.onDownloadStarted(dmFileId);

                // The status is read again after the receiver is registered, and the matching
                // callback is called directly, so a pause, completion or failure that already
                // happened is still handled.
                long latestStatus = mApi.downloads().getStatus(dmFileId);
                if (latestStatus == DownloadManager.STATUS_PAUSED) {
                    listener.onPause(dmFileId);
                } else if (latestStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    listener.onDownloadComplete(dmFileId);
                } else if (latestStatus == DownloadManager.STATUS_FAILED) {
                    int latestReason = mApi.downloads().getReason(dmFileId);
                    listener.onError(dmFileId, latestReason);
                }
            }
        }
    }

    /**
     * A url-only variant with no connectivity, duplicate or free-space check, no listener and no
     * status write. It returns the service's download id, or -1 when the folder cannot be made.
     */
    public long executeDownload(String url, String fileName, String destination, Intent onClickIntent)
            throws IOException, ForsharedSdkException {
        cleanupDestination(fileName, destination);

        Boolean destinationExists = true;
        File folder = new File(destination);

        if (!folder.exists()) {
            destinationExists = folder.mkdirs();
        }

        if (!destinationExists) {
            return -1;
        }

        return mApi.downloads().loadByUrl(url, fileName, destination, onClickIntent, false);
    }

    /**
     * Returns false when there was no file to delete.
     */
    private boolean cleanupDestination(String fileName, String destination) {
        File file = new File(FileUtils.getFullPath(fileName, destination));
        return file.delete();
    }

    private void reportStatusChanged(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_STATUS_CHANGED);
        context.sendBroadcast(intent);
    }

    private void reportProgress(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
        context.sendBroadcast(intent);
    }

    private void resetProgress(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
        context.sendBroadcast(intent);
    }

    private void reportComplete(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        context.sendBroadcast(intent);
    }

    /**
     * Tracks a single download and reports its state changes
     */
    public class DownloadListener extends DownloadBroadcastReceiver {

        private Context mContext;
        /**
         * Guards unRegisterReceiver, so the receiver is unregistered at most once even though both
         * removeListener and the callbacks call it.
         */
        private boolean registered;
        private String mSourceId;
        private String mFileName;
        private long mDownloadFileId;
        private String mDestination;
        private long mDownloadedBytes;
        private long mTotalBytes;
        /**
         * Starts at 190 and changes only through updateStatus.
         */
        private int mStatus;
        /**
         * Set by prepareToCancel before a deliberate cancel, so onError can tell a user stop from
         * a failure; onError resets it at the end.
         */
        private boolean mPreparedToCancel;
        private boolean mDownloadStarted = false;
        /**
         * Passed on to every status write. It comes from hideNotification or, in
         * recreateListeners, from isFavorite.
         */
        private boolean mSaveInHistory;
        private long timeCreation;

        public DownloadListener(Context context, String sourceId, long downloadFileId, String fileName, String destination,
                                boolean saveInHistory) {
            super(context, sourceId, downloadFileId);

            // Keeps the application context, so the listener holds no reference to the caller's
            // own context.
            mContext = context.getApplicationContext();
            mFileName = fileName;
            mSourceId = sourceId;
            mDestination = destination;
            mDownloadFileId = downloadFileId;
            mPreparedToCancel = false;
            mSaveInHistory = saveInHistory;
            mStatus = 190;
            timeCreation = System.currentTimeMillis();
        }

        /**
         * Every change is both broadcast and written through the database worker, with this
         * listener's stored name, destination and saveInHistory.
         */
        private void updateStatus(int newStatus) {
            mStatus = newStatus;
            reportStatusChanged(mContext);
            databaseWorker.notifyDownloadStatusThroughDatabase(mContext, mStatus, mSourceId, mFileName, mDestination, mSaveInHistory);
        }


        @Override
        public void onDownloadComplete(long destinationId) {
            Log.i("LISTENER", "completed " + String.valueOf(destinationId));
            mDownloadedBytes = 0;
            mTotalBytes = 0;
            resetProgress(mContext);
            reportComplete(mContext);
            getDownloadRetryInfoHolder().removeInfo(mSourceId);
            updateStatus(200);

            databaseWorker.removeDmFileIdInDatabase(mContext, mSourceId);
            GoogleAnalyticsUtils.eventAction("File operation", "Download");
            unRegisterReceiver();
            removeListener(this);
        }

        @Override
        public void onDownloadStarted(long downloadFileId) {
            // Guarded so that repeated calls write 192 only once per listener.
            if (!mDownloadStarted) {
                mDownloadStarted = true;
                Log.i("LISTENER", "started " + String.valueOf(downloadFileId));
                mDownloadedBytes = 0;
                mTotalBytes = 0;
                updateStatus(192);
                resetProgress(mContext);
            }
        }

        @Override
        public void onProgress(long downloadFileId, long downloadedBytes, long totalBytes) {
            Log.d("LISTENER", "progress " + String.valueOf(downloadFileId));
            mDownloadedBytes = downloadedBytes;
            mTotalBytes = totalBytes;
            reportProgress(mContext);
        }

        @Override
        public void onError(long downloadFileId, int errorCode) {
            Log.e("LISTENER", "error " + String.valueOf(downloadFileId));
            // For example, a stopped download writes 490, is not cancelled again and keeps no
            // retry entry. An unprepared failure with reason 404 writes 491, is cancelled and
            // gains a retry entry; with 403 it writes 491 but gets no retry entry.
            int newStatus = mPreparedToCancel ? 490 : 491;
            updateStatus(newStatus);
            databaseWorker.removeDmFileIdInDatabase(mContext, mSourceId);
            if (!mPreparedToCancel) {
                mApi.downloads().cancel(downloadFileId);
            }
            if (!mPreparedToCancel && errorCode != HttpURLConnection.HTTP_FORBIDDEN) {
                getDownloadRetryInfoHolder().addInfo(mSourceId, mDestination);
            } else {
                getDownloadRetryInfoHolder().removeInfo(mSourceId);
            }
            unRegisterReceiver();
            removeListener(this);
            // Cleared last, after the listener has already left the map.
            mPreparedToCancel = false;
        }

        @Override
        public void onPause(long downloadFileId) {
            updateStatus(193);
        }

        /**
         * Synchronized together with unRegisterReceiver, so the flag and the receiver registration
         * change as one step.
         */
        public synchronized void registerReceiver() {
            super.registerReceiver(mContext, mFileName, mDestination);
            registered = true;
        }

        public synchronized void unRegisterReceiver() {
            if (registered) {
                super.unRegisterReceiver(mContext);
                registered = false;
            }
        }

        public long getDownloadFileId() {
            return mDownloadFileId;
        }

        public String getDestination() {
            return mDestination;
        }

        public Context getContext() {
            return mContext;
        }

        public String getFileName() {
            return mFileName;
        }

        public String getSourceId() {
            return mSourceId;
        }

        public long getDownloadedBytes() {
            return mDownloadedBytes;
        }

        public long getTotalBytes() {
            return mTotalBytes;
        }

        public int getStatus() {
            return mStatus;
        }

        public void prepareToCancel() {
            mPreparedToCancel = true;
        }

        public long getTimeCreation() {
            return timeCreation;
        }
    }


    ///////////////////////
    // listeners collection
    ///////////////////////

    public static boolean isInProgress(String sourceId) {
        return isSourceIdExists(sourceId);
    }

    public static DownloadListener getListenerBySourceId(String sourceID) {
        // A null or unknown source id yields null here, which removeListener accepts.
        return mListeners.get(sourceID);
    }

    public static boolean isSourceIdExists(String sourceID) {
        return mListeners.containsKey(sourceID);
    }

    /**
     * Stores by source id, so a second listener with the same id replaces the earlier entry in the
     * map.
     */
    public static void addListener(DownloadListener listener) {
        if (listener != null) {
            mListeners.put(listener.getSourceId(), listener);
        }
    }

    /**
     * Removes whatever entry is stored under the listener's source id, and also unregisters the
     * given listener.
     */
    public static void removeListener(DownloadListener listener) {
        if (listener != null) {
            mListeners.remove(listener.getSourceId());
            listener.unRegisterReceiver();
        }
    }

    public static int getCount() {
        return mListeners.size();
    }

    /**
     * Returns 0 when nothing is tracked, otherwise the smallest creation time in milliseconds. For
     * example, listeners created at 1000 and 400 give 400; the first element only seeds the
     * minimum.
     */
    public static long getFirstFileTime(){
        long timeFile;
        if (mListeners.size() == 0){
            timeFile = 0;
        } else {
            timeFile = ((DownloadListener)mListeners.values().toArray()[0]).getTimeCreation();
            for (DownloadListener listener : mListeners.values()) {
                timeFile = Math.min(timeFile, listener.getTimeCreation());
            }
        }
        return timeFile;
    }

    /**
     * Both sides get a trailing separator and are lowercased before a prefix test, so only whole
     * directory names match. For example, "/sd/Music" matches a destination "/sd/music/rock",
     * while "/sd/mus" does not. An empty or null path returns false.
     */
    public static boolean isPathUsed(String path) {
        if (!TextUtils.isEmpty(path)){
            if (!path.endsWith(File.separator)) {
                path = path.concat(File.separator).toLowerCase();
            }else {
                path = path.toLowerCase();
            }

            for (DownloadListener listener : mListeners.values()) {
                if (!TextUtils.isEmpty(listener.getDestination())) {
                    String destination;
                    if (!listener.getDestination().endsWith(File.separator)){
                        destination = listener.getDestination().concat(File.separator).toLowerCase();
                    }else {
                        destination = listener.getDestination().toLowerCase();
                    }
                    if(destination.startsWith(path)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static Set<String> getSourceIds() {
        // Returns the map's live key set, so callers that remove listeners must copy it before
        // iterating, as the stop methods do.
        return mListeners.keySet();
    }

    protected void showAlert(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    private long checkFreeSpace(String sourceId, String destination) {
        // For example, a file needing 8000 bytes with 10000 free gives -1, and with 3000 free
        // gives 8000.
        long needsBytes = databaseWorker.getFileSize(mContext, sourceId);

        File path = new File(destination);
        long free = FileUtils.getAvailableBytes(path);

        boolean freeSpaceBad = (free < needsBytes);

        return freeSpaceBad ? needsBytes : -1;
    }

    /**
     * Creates the holder on first use; later calls return the same instance.
     */
    private DownloadRetryInfoHolder getDownloadRetryInfoHolder() {
        if (mDownloadRetryInfoHolder == null) {
            mDownloadRetryInfoHolder = new DownloadRetryInfoHolder();
        }
        return mDownloadRetryInfoHolder;
    }

    public void setDownloadRetryCallback(DownloadRetryInfoHolder.IDownloadRetryCallback callback) {
        getDownloadRetryInfoHolder().setDownloadRetryCallback(callback);
    }

    /**
     * Rebuilds the map from the database. Current listeners are dropped first. Each listed
     * download that the service reports as pending, paused or running gets a new registered
     * listener. Every other one gets a final status written, a broadcast and its stored id
     * removed.
     */
    public void recreateListeners() {
        removeAllListeners();
        FileDownloadInfo[] startFiles = databaseWorker.listDownloadingFiles(mContext);
        for (FileDownloadInfo info : startFiles) {
            long status = mApi.downloads().getStatus(info.getDownloadId());

            boolean downloadStatusActive = (status == DownloadManager.STATUS_PENDING) |
                    (status == DownloadManager.STATUS_PAUSED) |
                    (status == DownloadManager.STATUS_RUNNING);

            if (downloadStatusActive) {
                // The destination is taken as the parent of the path the service reports, falling
                // back to the database's parent path when the service gives none.
                String path = mApi.downloads().getFileName(info.getDownloadId(), false);
                if(path != null) {
                    path = new File(path).getParent();
                }
                if (path == null) {
                    path = databaseWorker.getParentPathByFileSourceId(mContext, info.getSourceId());
                }
                // The rebuilt listener takes saveInHistory from isFavorite and starts again at
                // status 190, without a status write.
                DownloadListener listener = new DownloadListener(mContext, info.getSourceId(), info.getDownloadId(),
                        info.getFileName(), path
                        , info.isFavorite());
                listener.registerReceiver();
                addListener(listener);

            } else {
                String path = databaseWorker.getParentPathByFileSourceId(mContext, info.getSourceId());

                // Status 0 is written unless the downloaded file is on disk, which gives 200.
                int newStatus = 0;
                    if ((path != null) && (new File(FileUtils.getFullPath(info.getFileName(), path)).exists())){
                        newStatus = 200;
                    }
                databaseWorker.notifyDownloadStatusThroughDatabase(mContext, newStatus, info.getSourceId(), null, null, info.isFavorite());
                reportStatusChanged(mContext);
                databaseWorker.removeDmFileIdInDatabase(mContext, info.getSourceId());
            }
        }
    }

    /**
     * Every status value this class stores goes through notifyDownloadStatusThroughDatabase.
     */
    public interface IDatabaseWorker {
        public void notifyDownloadStatusThroughDatabase(Context context,
                                                        int newStatus, String sourceID, String fileName,
                                                        String destination, boolean saveInHistory);

        public FileDownloadInfo[] listDownloadingFiles(Context context);

        public void removeDmFileIdInDatabase(Context context, String sourceId);

        public void saveDmFileIdInDatabase(Context context, long dmFileId, String sourceId);

        /**
         * Supplies the byte count that checkFreeSpace compares against free space on the
         * destination.
         */
        public long getFileSize(Context context, String sourceId);

        public String getParentPathByFileSourceId(Context context, String sourceId);
    }
}
