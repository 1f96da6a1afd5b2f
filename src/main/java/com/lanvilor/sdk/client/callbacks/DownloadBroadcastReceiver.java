/*
 * Tracks one DownloadManager download by id and turns system and file-system signals into abstract
 * callbacks for subclasses. registerReceiver subscribes to system completion broadcasts, to
 * notification clicks when a click intent is stored, and to local file-event broadcasts. It also
 * obtains a FileObserver from a static controller shared by every receiver. The observer turns
 * file events into local broadcasts stamped with a download id. onReceive then filters them by
 * this receiver's id and dispatches them. setEventListener only works after registerReceiver, and
 * unRegisterReceiver releases the shared observer.
 */
package com.lanvilor.sdk.client.callbacks;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanvilor.sdk.apis.DownloadRequestBuilder;

public abstract class DownloadBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "DownloadBCReceiver";

    private final DownloadManager mDownloadManager;
    private DownloadsObserver mDownloadsObserver;

    private final long mFileId;
    private final String mSourceId;

    /**
     * Static, so receivers in one process reuse a single observer when they share a source id or a
     * destination.
     */
    private static DownloadsObserverController mDownloadsObserverController = new DownloadsObserverController();

    /**
     * Only looks up the DownloadManager; nothing is watched or registered until registerReceiver.
     */
    public DownloadBroadcastReceiver(Context context, String sourceId, long fileId) {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mFileId = fileId;
        mSourceId = sourceId;
    }

    /**
     * Watches the download's own local file path, found by getFileName, with an empty name. An
     * empty name means no destination/name entry is added to the controller, so events carrying a
     * non-empty path are dropped unless a listener accepts them.
     */
    public void registerReceiver(Context context) {
        if (mDownloadsObserver == null){
            // addObserver may return an already stored observer for the same source id or
            // destination instead of the one built here; the new one is then never started.
            mDownloadsObserver = mDownloadsObserverController.addObserver(new DownloadsObserver(context, mFileId, mSourceId, getFileName(mFileId), ""), this);
        }
        // Called on every registration, including when the observer is shared with other
        // receivers.
        mDownloadsObserver.startWatching();
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("com.lanvilor.sdk.apis.download.onFileEvent"));
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The download id is narrowed to int for this lookup, the same key onReceive uses when it
        // fetches and deletes the click intent.
        if (DownloadRequestBuilder.intents.get((int)mFileId) != null){
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        }
    }

    /**
     * Watches a destination directory instead. The file name lets the controller map destination
     * plus separator plus name to this receiver, so directory events for that file resolve to this
     * download's id.
     */
    public void registerReceiver(Context context, String fileName, String destination) {
        if (mDownloadsObserver == null){
            mDownloadsObserver = mDownloadsObserverController.addObserver(new DownloadsObserver(context, mFileId, mSourceId, destination, fileName), this);
        }
        mDownloadsObserver.startWatching();
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("com.lanvilor.sdk.apis.download.onFileEvent"));
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        if (DownloadRequestBuilder.intents.get((int)mFileId) != null){
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        }
    }

    /**
     * Drops this receiver's reference on the shared observer, which stops watching only when its
     * count reaches zero. Call it only after registerReceiver, because Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver that was never registered.
     */
    public void unRegisterReceiver(Context context) {
        if (mDownloadsObserver != null){
            mDownloadsObserverController.removeObserver(mDownloadsObserver, this);
            mDownloadsObserver = null;
        }

        context.unregisterReceiver(this);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * Reads COLUMN_LOCAL_URI for the download and converts the URI to a file-system path. Returns
     * null when there is no cursor or no row.
     */
    private String getFileName(long fileId){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileId);
        Cursor c = mDownloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    final String filePath = c.getString(columnIndex);

                    return Uri.parse(filePath).getPath();
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns the COLUMN_STATUS value. When there is no row it returns 1000, which callers compare
     * only against STATUS_SUCCESSFUL, so it counts as not successful.
     */
    private int getFileStatus(long fileId){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileId);
        Cursor c = mDownloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    return c.getInt(columnIndex);
                }
            } finally {
                c.close();
            }
        }
        return 1000;
    }

    /**
     * Dispatches on the event name the observer put in the extras; the extra must be present,
     * since a switch on a null String throws NullPointerException. Missing progress values default
     * to 0, and a missing error code defaults to ERROR_NOERROR.
     */
    private void processFileEvent(long fileId, Intent intent){
        switch (intent.getStringExtra("com.lanvilor.sdk.apis.download.onFileEvent")) {
            case "com.lanvilor.sdk.apis.download.onStarted":
                onDownloadStarted(fileId);
                break;
            case "com.lanvilor.sdk.apis.download.onError":
                int errorCode = intent.getIntExtra(DownloadRequestBuilder.ERROR_ID, DownloadRequestBuilder.ERROR_NOERROR);
                onError(fileId, errorCode);
                break;
            case "com.lanvilor.sdk.apis.download.onPause":
                onPause(fileId);
                break;
            case "com.lanvilor.sdk.apis.download.onProgress":
                onProgress(fileId, intent.getLongExtra("com.lanvilor.sdk.apis.download.onProgress.downloaded", 0), intent.getLongExtra("com.lanvilor.sdk.apis.download.onProgress.totalsize", 0));
                break;
            default:
                Log.e(TAG, String.format("Unexpected event: %s", intent.getStringExtra("com.lanvilor.sdk.apis.download.onFileEvent")));
        }
    }

    /**
     * Has no effect before registerReceiver. Because the observer may be shared, the listener
     * replaces the one every other sharing receiver relies on, including the controller's own.
     */
    public void setEventListener(IEventListener eventListener) {
        if (mDownloadsObserver != null){
            mDownloadsObserver.setEventListener(eventListener);
        }
    }

    public long getFileId() {
        return mFileId;
    }

    /**
     * Final, so subclasses react only through the abstract callbacks. Every registered receiver
     * hears every completion broadcast, so the id match below does the filtering.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (mDownloadManager != null) {
            // Becomes -1 when the intent carries no single download id, as with notification
            // clicks.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // a notification click names its downloads in EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS
            long[] clickedIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // A click may name several downloads; if this receiver's id is among them, it is
            // handled as if named directly.
            for (int i = 0; clickedIds != null && i < clickedIds.length; i++) {
                if (clickedIds[i] == mFileId) {
                    id = mFileId;
                }
            }

            if (id == mFileId) {
                switch (intent.getAction()) {
                    case DownloadManager.ACTION_DOWNLOAD_COMPLETE: {
                        // The status is rechecked so that only a successful finish reaches
                        // onDownloadComplete; any other status is dropped here.
                        int fileStatus = getFileStatus(id);
                        if (DownloadManager.STATUS_SUCCESSFUL == fileStatus) {
                            onDownloadComplete(id);
                        }
                        break;
                    }
                    case DownloadManager.ACTION_NOTIFICATION_CLICKED: {
                        Intent onClickIntent = DownloadRequestBuilder.intents.get((int) id);
                        if (onClickIntent != null) {
                            // The stored intent is deleted before launch, so one stored intent
                            // starts at most one activity.
                            DownloadRequestBuilder.intents.delete((int) id);
                            context.startActivity(onClickIntent);
                        }
                        break;
                    }
                    // Local broadcasts sent by DownloadsObserver.onEvent, already stamped with the
                    // matching download id.
                    case "com.lanvilor.sdk.apis.download.onFileEvent": {
                        processFileEvent(id, intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Called once for each completion broadcast for this id whose recheck finds STATUS_SUCCESSFUL.
     */
    public abstract void onDownloadComplete(long fileId);

    public abstract void onDownloadStarted(long fileId);

    public abstract void onError(long fileId, int errorCode);

    public abstract void onPause(long fileId);

    /**
     * Values are copied from COLUMN_BYTES_DOWNLOADED_SO_FAR and COLUMN_TOTAL_SIZE_BYTES when the
     * observer sends them.
     */
    public abstract void onProgress(long fileId, long downloaded, long totalSize);

    /**
     * Watches a file or directory for the event kinds in its mask and rebroadcasts each one
     * locally as a named download event. It is an inner class so it can use the outer receiver's
     * getFileStatus and the static controller.
     */
    public class DownloadsObserver extends FileObserver {
        private final long mFileId;
        private final String mSourceId;
        private final Context mContext;
        private final String mName;
        private final String mDestination;

        private IEventListener mEventListener = null;
        private DownloadManager mDownloadManager;

        /**
         * Maintained by the controller: raised for each receiver that shares this observer and
         * lowered on removal, with watching stopped at zero.
         */
        public int refCount = 0;

        /**
         * Starts at construction time, so the first progress report can come only after more than
         * a second has passed.
         */
        private long mLastProgressTime;

        private DownloadsObserver(Context context, long fileId, String sourceId, String destination, String name) {
            super(destination, MODIFY | CLOSE_WRITE | OPEN | MOVED_FROM | DELETE);

            mFileId = fileId;
            mSourceId = sourceId;
            // A null name is stored as "" so the controller's isEmpty checks on getFileName are
            // always safe to call.
            mName = (name == null) ? "" : name;
            mDestination = destination;
            mContext = context;
            mLastProgressTime = System.currentTimeMillis();
        }

        @Override
        public void onEvent(int event, String path) {
            if(onEventReceived(mDestination, path)) {
                long fileId;
                // An event with no path is taken to concern this observer's own download; a named
                // path must map to a registered receiver or the event is dropped.
                if (path == null || path.isEmpty()){
                    fileId = mFileId;
                }
                else if((fileId = mDownloadsObserverController.getFileIdByPath(mDestination, path)) < 0){
                    return;
                }

                Intent intent = null;

                // Obtained lazily on the first accepted event.
                if (mDownloadManager == null) {
                    mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                }

                switch (event) {
                    case MODIFY:
                        // progress is reported at most once per second
                        long curTime = System.currentTimeMillis();
                        // Progress is throttled: with the last report at 10000 ms, an event at
                        // 10800 is skipped and one at 11001 is reported and becomes the new mark.
                        if (mLastProgressTime + 1000L < curTime) {
                            mLastProgressTime = curTime;
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(fileId);
                            Cursor c = mDownloadManager.query(query);
                            if (c != null) {
                                try {
                                    // With no row, intent stays null and nothing is sent.
                                    if (c.moveToFirst()) {
                                        intent = new Intent("com.lanvilor.sdk.apis.download.onFileEvent");
                                        intent.putExtra("com.lanvilor.sdk.apis.download.onFileEvent", "com.lanvilor.sdk.apis.download.onProgress");

                                        int columnIndexDownloaded = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                        int columnIndexTotalBytes = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                                        intent.putExtra("com.lanvilor.sdk.apis.download.onProgress.downloaded", c.getLong(columnIndexDownloaded));
                                        intent.putExtra("com.lanvilor.sdk.apis.download.onProgress.totalsize", c.getLong(columnIndexTotalBytes));
                                    }
                                } finally {
                                    c.close();
                                }
                            }
                        }
                        break;
                    case CLOSE_WRITE:
                        // A write that closes before the download is successful is reported as a
                        // pause; once successful, closing sends nothing.
                        if (getFileStatus(fileId) != DownloadManager.STATUS_SUCCESSFUL) {
                            intent = new Intent("com.lanvilor.sdk.apis.download.onFileEvent");
                            intent.putExtra("com.lanvilor.sdk.apis.download.onFileEvent", "com.lanvilor.sdk.apis.download.onPause");
                        }
                        break;
                    // Every OPEN event reports a start, so a download may report it more than
                    // once.
                    case OPEN:
                        intent = new Intent("com.lanvilor.sdk.apis.download.onFileEvent");
                        intent.putExtra("com.lanvilor.sdk.apis.download.onFileEvent", "com.lanvilor.sdk.apis.download.onStarted");
                        break;
                    case MOVED_FROM:
                        intent = new Intent("com.lanvilor.sdk.apis.download.onFileEvent");
                        intent.putExtra("com.lanvilor.sdk.apis.download.onFileEvent", "com.lanvilor.sdk.apis.download.onError");
                        intent.putExtra(DownloadRequestBuilder.ERROR_ID, DownloadRequestBuilder.ERROR_FILEWASMOVED);
                        break;
                    case DELETE:
                        intent = new Intent("com.lanvilor.sdk.apis.download.onFileEvent");
                        intent.putExtra("com.lanvilor.sdk.apis.download.onFileEvent", "com.lanvilor.sdk.apis.download.onError");
                        intent.putExtra(DownloadRequestBuilder.ERROR_ID, DownloadRequestBuilder.ERROR_FILEWASDELETED);
                        break;
                    default:
                        break;
                }

                if (intent != null) {
                    // Stamping the id lets the receiver's id check in onReceive accept the event.
                    intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, fileId);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }

        /**
         * Lets through events with no target path. A named target passes only when a listener
         * exists and accepts it; the controller's listener does so when destination plus separator
         * plus name maps to a receiver.
         */
        public boolean onEventReceived(String currentPath, String targetPath){
            boolean result = true;

            if (targetPath != null && !targetPath.isEmpty()){
                result = false;
            }

            if (result == false && mEventListener != null){
                result = mEventListener.onEventReceived(currentPath, targetPath);
            }

            return result;
        }

        public void setEventListener(IEventListener eventListener) {
            this.mEventListener = eventListener;
        }

        public String getSourceId() {
            return mSourceId;
        }

        public String getDestination() {
            return mDestination;
        }

        public String getFileName() {
            return mName;
        }
    }
}
