/*
 * Wraps the Android DownloadManager system service to enqueue file downloads, look up their
 * status, size and local file, and remove them. load and loadByUrl build a destination path, check
 * that it lies under the download cache or external storage directory, and resolve the source URL
 * through the request executor's redirect handling. They then hand both to loadInternal, which
 * reuses a queued download with the same URI or enqueues a new one. The static intents map is
 * shared by every instance and stores the caller's intent under the download ID narrowed to int.
 */
package com.lanvilor.sdk.apis;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.lanvilor.sdk.R;
import com.lanvilor.sdk.client.AuthenticationHolder;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.utils.Utils;

import java.io.File;
import java.io.IOException;

public class DownloadRequestBuilder extends RequestBuilder {

    public static final String ERROR_ID = "errorId";
    public static final int ERROR_NOERROR = 0;
    public static final int ERROR_FILEWASDELETED = 1;
    public static final int ERROR_FILEWASMOVED = 2;

    /**
     * Returned by getLongValueFromBase when no row matches, so a result of 0 also covers an
     * unknown download ID.
     */
    public static final long EMPTY_VALUE = 0;
    private static final String TAG = "DownloadRequestBuilder";
    private final DownloadManager mDownloadManager;
    /**
     * Public and static, so every builder instance reads and writes the same map; loadInternal
     * puts the caller's intent here, which may be null.
     */
    public static SparseArray<Intent> intents = new SparseArray<Intent>();



    public DownloadRequestBuilder(final RequestExecutor requestExecutor, final Context context,
                                  final AuthenticationHolder authenticationHolder) {
        super(requestExecutor, context, authenticationHolder);
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Because the field is public and non-final, outside code can set it to null; this
        // recreates an empty map in that case.
        if (intents == null)
            intents = new SparseArray<Intent>();
    }

    /**
     * Maps each download ID whose status matches any bit in statusMask to its status; returns an
     * empty map when the cursor is null or has no rows, and always closes the cursor.
     */
    private LongSparseArray<Integer> queryInternal(final int statusMask) {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterByStatus(statusMask);

        LongSparseArray<Integer> result = new LongSparseArray<Integer>();
        final Cursor c = mDownloadManager.query(q);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.put(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)), c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                }
            } finally {
                c.close();

            }
        }
        return result;
    }

    /**
     * <p>Make a query for downloads with specified status from DownloadManager and returns cursor.</p>
     */
    public Cursor queryForCursor(final int statusMask) {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterByStatus(statusMask);
        return mDownloadManager.query(q);
    }

    /**
     * <p>Make a query for download IDs from DownloadManager</p>
     * <p/>
     * <p>Tries to make a query by status_failed, paused, pending, running and returns array of IDs.</p>
     */
    public LongSparseArray<Integer> query() {
        // DownloadManager statuses are bit flags, so OR-ing them matches any of the four;
        // successful downloads are left out.
        return queryInternal(
                DownloadManager.STATUS_PAUSED |
                        DownloadManager.STATUS_PENDING |
                        DownloadManager.STATUS_RUNNING |
                        DownloadManager.STATUS_FAILED);
    }

    /**
     * <p>Make a query for IDs with specified status from DownloadManager and returns array of IDs.</p>
     */
    public LongSparseArray<Integer> query(final int statusMask) {
        return queryInternal(statusMask);
    }

    /**
     * Looks up one download by ID and reads the named column from its first row; returns
     * EMPTY_VALUE when the cursor is null or empty.
     */
    private long getLongValueFromBase(final long fileIdx, final String name) {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(fileIdx);
        final Cursor c = mDownloadManager.query(q);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(c.getColumnIndex(name));
                }
            } finally {
                c.close();
            }
        }
        return EMPTY_VALUE;
    }

    /**
     * Returns 0 when the download is not found; 0 is none of the DownloadManager STATUS_ flags, so
     * getStatus callers can read it as not found.
     */
    private int getIntValueFromBase(final long fileIdx, final String name) {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(fileIdx);
        final Cursor c = mDownloadManager.query(q);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndex(name));
                }
            } finally {
                c.close();
            }
        }
        return 0;
    }

    public int getStatus(final long fileIdx) {
        return getIntValueFromBase(fileIdx, DownloadManager.COLUMN_STATUS);
    }

    public int getReason(final long fileIdx) {
        return getIntValueFromBase(fileIdx, DownloadManager.COLUMN_REASON);
    }

    public long getDownloadedSize(final long fileIdx) {
        return getLongValueFromBase(fileIdx, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
    }

    /**
     * <p>Get name of downloading file, null on error</p>
     *
     * @param fileIdx  id of downloading file
     * @param baseName if true, then only base file name will be returned, not full path
     */
    public String getFileName(final long fileIdx, final boolean baseName) {
        // Stays null when the download is missing or has no local URI yet.
        String result = null;
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(fileIdx);
        final Cursor c = mDownloadManager.query(q);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    final int uriField = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    final String uri = c.getString(uriField);
                    if (uri == null) {
                        Log.e(TAG, "Download with id=" + fileIdx + " has null local uri");
                    } else {
                        result = Uri.parse(uri).getPath();
                        if (baseName) {
                            result = result.substring(result.lastIndexOf(File.separator) + 1);
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * <p>Get size of downloading file</p>
     *
     * @param fileIdx id of downloading file
     */
    public long getFileSize(final long fileIdx) {
        return getLongValueFromBase(fileIdx, DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
    }

    private long isExistInQueue(final String newfile) {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED);
        final Uri compUri = Uri.parse(newfile);

        final Cursor c = mDownloadManager.query(q);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    final Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
                    if (compUri.getSchemeSpecificPart().equals(uri.getSchemeSpecificPart())) {
                        return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    }
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }

    static public boolean isFilenameValid(final String filename) {
        // Only the first run of slashes is collapsed, so "//storage/x" becomes "/storage/x", while
        // later doubled slashes stay. The check is a plain string prefix test against the two
        // system directories.
        final String currentfilename = filename.replaceFirst("/+", "/");
        return currentfilename.startsWith(Environment.getDownloadCacheDirectory().toString())
                || currentfilename.startsWith(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * Wrap and load download request to download manager.
     *
     * @param fileId                file id.
     * @param fileName              name for file for downloaded file.
     * @param path                  path where file will stored.
     * @param downloadCompleteAction intent associated with the download
     * @param hideNotification      if true, then notification will be hidden
     * @return long id of the download request.
     * @throws ForsharedSdkException
     * @throws IOException if the file already exists
     */
    public long load(final String fileId, final String fileName, final String path,
                     final Intent downloadCompleteAction, boolean hideNotification) throws ForsharedSdkException, IOException {
        // The path is validated first, so an invalid destination throws IllegalArgumentException
        // before any network request is made.
        final String filename = buildFilePath(fileName, path);
        // The file's download URL is resolved through the executor's redirect handling, so
        // DownloadManager receives the final URL.
        final String directUrl = getRequestExecutor().resolveRedirect(getRequestApiUrl(FilesRequestBuilder.FILE_DOWNLOAD(fileId)));

        // The bare fileName becomes the notification title, and the joined path becomes the
        // destination.
        return loadInternal(directUrl, fileName, filename, downloadCompleteAction, hideNotification);
    }

    public long loadByUrl(final String url, final String filename, final String path, final Intent action, final boolean hideNotification) throws ForsharedSdkException, IOException {
        final String fullFilename = buildFilePath(filename, path);
        final String directUrl = getRequestExecutor().resolveRedirect(url);

        return loadInternal(directUrl, filename, fullFilename, action, hideNotification);
    }

    @SuppressLint("NewApi")
    private long loadInternal(final String downloadUriString, final String filename, final String fullFilename, final Intent action, boolean hideNotification) throws IOException {
        String downloadUriStringCur = downloadUriString;
        if (!Utils.supportsHttpsStreaming()
                && downloadUriStringCur.startsWith("https")) {
            Log.w(TAG, "Switching to http, because of DownloadManager bug for HTTPS loading on old android");
            downloadUriStringCur = "http" + downloadUriStringCur.substring("https".length());
        }
        final Uri downloadUri = Uri.parse(downloadUriStringCur);
        // The duplicate check runs after the scheme rewrite and reuses an active download with the
        // same URI.
        long downloadId = isExistInQueue(downloadUriStringCur);
        if (downloadId == -1) {
            final File file = new File(fullFilename);
            // The existing-file check applies only when a new request is about to be enqueued; a
            // reused queued download returns its ID even if the file exists.
            if (file.exists()) {
                throw new IOException("File exists");
            }
            final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setTitle(filename);
            request.setDescription(getContext().getString(R.string.file_is_being_downloaded));
            // setVisibleInDownloadsUi needs Gingerbread. From Honeycomb, hiding uses
            // VISIBILITY_HIDDEN, and otherwise the notification stays visible after completion; on
            // Gingerbread only the running notification can be toggled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                request.setVisibleInDownloadsUi(!hideNotification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(hideNotification ? DownloadManager.Request.VISIBILITY_HIDDEN : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                } else {
                    request.setShowRunningNotification(!hideNotification);
                }
            }
            request.setDestinationUri(Uri.fromFile(file));
            downloadId = mDownloadManager.enqueue(request);
            // The long download ID is narrowed to int for the SparseArray key.
            intents.put((int) downloadId, action);
        }
        return downloadId;
    }

    private String buildFilePath(final String fileName, final String path) throws IllegalArgumentException {
        // For example, path "/sdcard/Download" and name "a.txt" join to "/sdcard/Download/a.txt";
        // a path ending in a separator produces a doubled slash here.
        final String filename = path + File.separator + fileName;
        if (!isFilenameValid(filename)) {
            throw new IllegalArgumentException("Filename or folder is not valid: " + fileName + " -> " + path);
        }
        return filename;
    }

    /**
     * Returns true only if DownloadManager has a row with this ID; the method only queries and
     * does not change the download's state.
     */
    public boolean pause(final long fileId) {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(fileId);
        final Cursor c = mDownloadManager.query(q);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return true;
                }
            } finally {
                c.close();
            }
        }
        return false;
    }

    public boolean cancel(final long fileId) {
        // remove returns the number of downloads removed, so true means at least one row with this
        // ID was deleted.
        return mDownloadManager.remove(fileId) > 0;
    }

}
