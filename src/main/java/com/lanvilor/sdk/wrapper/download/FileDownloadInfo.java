/*
 * Holds the details of one download as listed by IDatabaseWorker.listDownloadingFiles: the
 * download id, source id, file name, destination, the Intent to fire on click and a favourite
 * flag.
 */
package com.lanvilor.sdk.wrapper.download;

import android.content.Intent;

public class FileDownloadInfo {

    private long downloadId;
    private String mSourceId;
    private String mFileName;
    private String mDestination;
    private Intent mOnClickIntent;
    private boolean mFavorite;

    /**
     * All fields are set only here and there are no setters, so a changed download needs a new
     * instance.
     */
    public FileDownloadInfo(long downloadId, String sourceId, String fileName, String destination, Intent onClickIntent, boolean favorite){
        this.downloadId = downloadId;
        mSourceId = sourceId;
        mFileName = fileName;
        mDestination = destination;
        mOnClickIntent = onClickIntent;
        mFavorite = favorite;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getDestination() {
        return mDestination;
    }

    public Intent getOnClickIntent() {
        return mOnClickIntent;
    }

    public long getDownloadId(){
        return downloadId;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

}
