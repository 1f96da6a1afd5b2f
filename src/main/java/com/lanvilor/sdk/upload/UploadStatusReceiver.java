/*
 * Base receiver for the upload broadcasts sent by UploadService: it reads the UploadInfo and
 * status type extras and dispatches them to two empty hooks that subclasses override.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UploadStatusReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.4sdk.upload.status";
    public static final String STATUS_TYPE = "status.type";
    public static final String UPLOAD_INFO = "upload.info";

    public static final String STATUS_TYPE_PROGRESS = "status.type.progress";
    public static final String STATUS_TYPE_STATUS = "status.type.status";


    @Override
    public void onReceive(Context context, Intent intent) {
        UploadInfo uploadInfo = intent.getParcelableExtra(UPLOAD_INFO);
        String statusType = intent.getStringExtra(STATUS_TYPE);

        // A broadcast missing either extra is logged and dropped; a status type other than the two
        // constants is ignored without logging.
        if(uploadInfo != null && statusType != null){
            switch (statusType){
                case STATUS_TYPE_PROGRESS:
                    onProgress(uploadInfo);
                    break;
                case STATUS_TYPE_STATUS:
                    onChangeStatus(uploadInfo);
                    break;
            }
        } else{
            Log.e("UploadStatusReceiver", "uploadInfo == null || statusType == null");
        }
    }

    /**
     * Empty by default; called for each throttled progress broadcast, where getProgress holds the
     * current read position in the file.
     */
    protected void onProgress(UploadInfo uploadInfo) {
    }

    protected void onChangeStatus(UploadInfo uploadInfo) {
    }
}
