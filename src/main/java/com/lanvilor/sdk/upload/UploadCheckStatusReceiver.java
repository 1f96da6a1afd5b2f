/*
 * Turns pause, cancel and resume broadcasts into calls on an UploadWorkerThread, for one upload
 * chosen by id or for all uploads of a type. onReceive reads the extras and hands them to a new
 * OnReceiveThread, which picks the matching protected onPause, onCancel or onResume overload;
 * subclasses can override those.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class UploadCheckStatusReceiver extends BroadcastReceiver {
    /**
     * Broadcast action this receiver is meant to be registered for; the constants below are extra
     * keys and ACTION_TYPE values.
     */
    public static final String ACTION = "4shared.uploads.change";

    //Intent extra params
    public static final String ACTION_CANCEL = "action.cancel";
    public static final String ACTION_TYPE = "action.type";
    public static final String ACTION_PAUSE = "action.pause";
    public static final String ACTION_RESUME = "action.resume";
    public static final String UPLOAD_ID = "upload.id";
    public static final String UPLOAD_TYPE = "upload.type";

    private UploadWorkerThread mUploadWorkerThread;

    public UploadCheckStatusReceiver(UploadWorkerThread uploadWorkerThread) {
        mUploadWorkerThread = uploadWorkerThread;
    }

    /**
     * Carries one broadcast's extras so the worker calls run on their own thread instead of inside
     * onReceive.
     */
    private class OnReceiveThread extends Thread {
        String actionType;
        long uploadId;
        String uploadType;

        public OnReceiveThread(String actionType, long uploadId, String uploadType) {
            this.actionType = actionType;
            this.uploadId = uploadId;
            this.uploadType = uploadType;
        }

        @Override
        public void run() {
            try {
                // An id of 0 or more wins over the type; a missing id reads as -1 and falls to the
                // type branch, e.g. ACTION_PAUSE with only UPLOAD_TYPE "video" pauses by type.
                if (uploadId >= 0) {
                    // Other action values match no case and do nothing; a missing action type
                    // makes the string switch throw, which the catch logs.
                    switch (actionType) {
                        case ACTION_PAUSE:
                            onPause(uploadId);
                            break;
                        case ACTION_CANCEL:
                            onCancel(uploadId);
                            break;
                        case ACTION_RESUME:
                            onResume(uploadId);
                            break;
                    }
                } else if (!TextUtils.isEmpty(uploadType)) {
                    switch (actionType) {
                        case ACTION_PAUSE:
                            onPause(uploadType);
                            break;
                        case ACTION_CANCEL:
                            onCancel(uploadType);
                            break;
                        case ACTION_RESUME:
                            onResume(uploadType);
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.e(getClass().getName(), "Execute thread fail", ex);
            }
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String actionType = intent.getStringExtra(ACTION_TYPE);
        final long uploadId = intent.getLongExtra(UPLOAD_ID, -1);
        final String uploadType = intent.getStringExtra(UPLOAD_TYPE);

        // A new thread starts for every broadcast, so several actions may run at once and in no
        // set order.
        final OnReceiveThread thread = new OnReceiveThread(actionType, uploadId, uploadType);
        thread.start();
    }

    protected void onPause(long uploadId) {
        mUploadWorkerThread.pauseUpload(uploadId);
    }

    protected void onPause(String uploadType) {
        mUploadWorkerThread.pauseUpload(uploadType);
    }

    protected void onCancel(long uploadId) {
        mUploadWorkerThread.cancelUpload(uploadId);
    }

    protected void onCancel(String uploadType) {
        mUploadWorkerThread.cancelUpload(uploadType);
    }

    protected void onResume(long uploadId) {
        mUploadWorkerThread.resumeUpload(uploadId);
    }

    protected void onResume(String uploadType) {
        mUploadWorkerThread.resumeUpload(uploadType);
    }

}
