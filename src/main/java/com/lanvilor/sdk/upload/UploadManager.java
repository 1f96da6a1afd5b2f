package com.lanvilor.sdk.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.EnumSet;

/**
 * Manager that operates upload service and related issues.
 */
public class UploadManager {
    private final Context mContext;
    // set on the main thread when the service connects, read by threads that wait for it
    private volatile UploadService mUploadService;
    private UploadManager.UploadServiceConnection mConnection;

    private final String mConsumerKey;
    private final String mConsumerKeySecret;

    /**
     * Constructor
     * @param context calling context
     */
    public UploadManager(Context context, String consumerKey, String consumerKeySecret) {
        mContext = context.getApplicationContext();
        mConsumerKey = consumerKey;
        mConsumerKeySecret = consumerKeySecret;
    }

    private class UploadServiceConnection implements
            ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                UploadService.LocalBinder binder =
                        (UploadService.LocalBinder) service;

                mUploadService = binder.getService();

                if (mUploadService != null) {
                    UploadConfig cfg = mUploadService.getUploadConfig();
                    if (cfg != null) {
                        cfg.getAuthSettings().setConsumerKey(mConsumerKey, mConsumerKeySecret);
                        mUploadService.wakeUp();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mUploadService = null;
        }
    }

    private void bindUploadService() {
        Intent upload = getUploadServiceIntent();
        if (mConnection == null) {
            mConnection = new UploadManager.UploadServiceConnection();
        }
        mContext.bindService(upload, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindUploadService() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
    }

    private Intent getUploadServiceIntent() {
        return new Intent(mContext, UploadService.class);
    }

    /**
     * Binds to upload service.
     */
    public void initUploadService() {
        if (mUploadService == null) {
            bindUploadService();
        }
    }

    public void resetUploadService() {
        UploadService svc = getUploadService();
        if (svc != null) {
            UploadConfig cfg = svc.getUploadConfig();
            cfg.reset();
        }
    }

    /**
     * Starts upload service.
     */
    public void startUploadService() {
        Intent upload = getUploadServiceIntent();
        mContext.startService(upload);
    }

    /**
     * Stops upload service.
     */
    public void stopUploadService() {
        unbindUploadService();
        Intent upload = getUploadServiceIntent();
        mContext.stopService(upload);
        mUploadService = null;
    }

    /**
     * Gets access to upload service instance.
     * @return UploadService instance
     */
    public UploadService getUploadService() {
        return mUploadService;
    }

    /**
     * Waits until upload service is bound and ready for operations. Call it off the main thread,
     * where the service connects (Api.asyncInit runs in the background).
     * @param timeout timeout in ms to wait if upload service is not ready for operations
     * @return boolean true if the service is ready, false otherwise
     */
    public boolean waitUploadServiceReady(final long timeout) {
        final long now = System.currentTimeMillis();
        while (mUploadService == null) {
            if (System.currentTimeMillis() >= now + timeout) {
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // the caller's interrupt is kept and the wait ends
                Thread.currentThread().interrupt();
                break;
            }
        }
        return mUploadService != null;
    }

    /**
     * Adds request to user's upload pool.
     * @param ui object of UploadInfo class
     * @return unique for corresponding application identifier of added upload or -1 if failed
     */
    public long load(UploadInfo ui) {
        long id = -1;

        UploadService svc = getUploadService();
        if (svc != null) {
            id = svc.getUploadProvider().add(ui);
            Log.d(this.getClass().getName(), "load: " + String.valueOf(id));
            svc.wakeUp();
        }
        return id;
    }

    /**
     * Store upload information to data provider
     * @param upload upload information
     */
    public void update(UploadInfo upload) {
        UploadService svc = getUploadService();
        if (svc != null) {
            svc.getUploadProvider().update(upload);
            svc.wakeUp();
        }
    }
    /**
     * Gets upload request basing on local or global identifiers
     * @param localId long unique for corresponding application identifier of upload request
     * @return upload information or null if the request does not exist
     */
    public UploadInfo query(long localId) {
        UploadInfo ui = null;
        UploadService svc = getUploadService();
        if (svc != null) {
            ui = svc.getUploadProvider().query(localId);
        }
        return ui;
    }

    /**
     * Gets upload request basing on local or global identifiers
     * @param globalId string unique for corresponding application identifier of upload request
     * @return upload information or null if the request does not exist
     */
    public UploadInfo query(String globalId) {
        UploadInfo ui = null;
        UploadService svc = getUploadService();
        if (svc != null) {
            ui = svc.getUploadProvider().query(globalId);
        }
        return ui;
    }

    /**
     * Gets upload requests by type in specified status
     * @param status upload request status
     * @param uploadType upload source type
     * @param maxCount maximum count of requests to get
     * @return array of upload request or null if request was not accomplished
     */
    public UploadInfo[] query(EnumSet<UploadInfo.UploadStatus> status, String uploadType, int maxCount) {
        UploadInfo[] ui = null;
        UploadService svc = getUploadService();
        if (svc != null) {
            ui = svc.getUploadProvider().query(status, uploadType, maxCount);
        }
        return ui;
    }

    /**
     * Cancels upload request specified by identifier
     * @param id local identifier of upload request
     */
    public void cancel(long id) {
        Intent in = new Intent("4shared.uploads.change");
        in.putExtra("action.type", "action.cancel");
        in.putExtra("upload.id", id);
        mContext.sendBroadcast(in);
    }

    /**
     * Cancels all upload requests of specified source type
     * @param uploadType upload source type
     */
    public void cancel(String uploadType) {
        Intent in = new Intent("4shared.uploads.change");
        in.putExtra("action.type", "action.cancel");
        in.putExtra("upload.type", uploadType);
        mContext.sendBroadcast(in);
    }

    /**
     * Pauses upload request specified by identifier
     * @param id local identifier of upload request
     */
    public void pause(long id) {
        Intent in = new Intent("4shared.uploads.change");
        in.putExtra("action.type", "action.pause");
        in.putExtra("upload.id", id);
        mContext.sendBroadcast(in);
    }

    /**
     * Pauses all upload requests of specified source type
     * @param uploadType upload source type
     */
    public void pause(String uploadType) {
        Intent in = new Intent("4shared.uploads.change");
        in.putExtra("action.type", "action.pause");
        in.putExtra("upload.type", uploadType);
        mContext.sendBroadcast(in);
    }

    /**
     * Resumes upload request specified by identifier
     * @param id local identifier of upload request
     */
    public void resume(long id) {
        Intent in = new Intent("4shared.uploads.change");
        in.putExtra("action.type", "action.resume");
        in.putExtra("upload.id", id);
        mContext.sendBroadcast(in);
    }

    /**
     * Resumes all upload requests of specified source type
     * @param uploadType upload source type
     */
    public void resume(String uploadType) {
        Intent in = new Intent("4shared.uploads.change");
        in.putExtra("action.type", "action.resume");
        in.putExtra("upload.type", uploadType);
        mContext.sendBroadcast(in);
    }

    /**
     * Removes all finished upload requests of specified source type
     * @param uploadType upload source type
     */
    public void clearHistory(String uploadType) {
        UploadService svc = getUploadService();
        if (svc != null) {
            svc.getUploadProvider().cancel(UploadInfo.UploadStatus.FINISHED_STATUS, uploadType);
        }
    }

    /**
     * Gets number of upload requests of specified source type in given status
     * @param status status of upload request
     * @param uploadType upload source type
     * @return number of upload requests or 0 if the upload service is not available
     */
    public int queryCount(EnumSet<UploadInfo.UploadStatus> status, String uploadType) {
        int count = 0;
        UploadService svc = getUploadService();
        if (svc != null) {
            count = svc.getUploadProvider().queryCount(status, uploadType);
        }
        return count;
    }

    /**
     * Clears out all upload entries and stops the upload service.
     */
    public void clearAll() {
        UploadService svc = getUploadService();
        if (svc != null) {
            svc.getUploadProvider().clear();
        }
        unbindUploadService();
        stopUploadService();
    }
}
