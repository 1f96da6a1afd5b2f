/*
 * Contract for the store of upload records that UploadService hands out and UploadThread writes
 * through: add returns a numeric local id, and records can be looked up by that id or by the
 * server upload id, filtered by status set and type, bulk-updated, cancelled or cleared.
 */
package com.lanvilor.sdk.upload;

import java.util.EnumSet;

public interface UploadProvider {

    /**
     * Names the single value that updateField persists; UploadThread saves size, progress, status,
     * error info and upload id one at a time with it.
     */
    public static enum Field {
        SIZE,
        PROGRESS,
        STATUS,
        MD5,
        UPLOAD_ID,
        NAME,
        ERROR_INFO
    }

    public long add(UploadInfo fileInfo);

    public void updateField(UploadInfo fileInfo, Field field);

    public void update(UploadInfo fileInfo);

    public UploadInfo query(long id);

    public UploadInfo query(String uploadId);

    public UploadInfo[] query(EnumSet<UploadInfo.UploadStatus> statuses, String uploadType, int countLimit);

    public int queryCount(EnumSet<UploadInfo.UploadStatus> statuses, String uploadType);

    public String[] getUploadTypes(EnumSet<UploadInfo.UploadStatus> statuses);

    public void updateStatus(String fromType, EnumSet<UploadInfo.UploadStatus> statuses, UploadInfo.UploadStatus status);

    public void cancel(long id);

    public void cancel(EnumSet<UploadInfo.UploadStatus> statuses, String uploadType);

    public void clear();
}
