/*
 * Contract for keeping download state in a database: recording status changes, mapping a download
 * id to its source id, listing active downloads as FileDownloadInfo, and looking up file size and
 * parent path by source id.
 */
package com.lanvilor.sdk.wrapper.download;

import android.content.Context;

public interface IDatabaseWorker {
    public void notifyDownloadStatusThroughDatabase(Context context, int status, String sourceId, String fileName, String destination,
                                                 boolean interruptedByDestory);

    public void saveDmFileIdInDatabase(final Context context, long downloadId, String sourceId);

    public void removeDmFileIdInDatabase(Context context, String key);

    public FileDownloadInfo[] listDownloadingFiles(Context context);

    public long getFileSize(Context context, String sourceId);

    public String getParentPathByFileSourceId(Context context, String sourceId);
}
