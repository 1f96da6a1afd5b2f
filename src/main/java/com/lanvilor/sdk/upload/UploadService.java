/*
 * Android service that hosts the upload machinery and shares it with clients and upload threads.
 * onCreate builds the config, the UploadDBHelper-backed provider, and the notification and
 * connectivity receivers, then starts one UploadWorkerThread; onDestroy undoes these steps and
 * saves preferences. Bound clients reach the instance through LocalBinder. Upload threads use it
 * for the lazily built ForsharedApi, the config and the provider. Progress and status changes
 * leave it as broadcasts that UploadStatusReceiver decodes.
 */
package com.lanvilor.sdk.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanvilor.sdk.ForsharedApi;

public class UploadService extends Service {

    private UploadProvider mUploadProvider = null;
    /**
     * Guarded by the service's monitor: getApi builds it lazily and onDestroy clears it, both
     * under synchronized(this).
     */
    protected ForsharedApi mApi = null;
    private UploadConfig mUploadConfig = null;
    private ConnectionMonitorReceiver mConnectionMonitorReceiver = null;

    protected UploadWorkerThread mUploadWorkerThread = null;
    private UploadNotificationReceiver mUploadNotificationReceiver = null;

    private IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("UploadService", "Creating service...");

        mApi = null;

        Context context = getApplicationContext();

        mUploadConfig = new UploadConfig(context);

        mUploadProvider = UploadDBHelper.getInstance(this);
        mUploadNotificationReceiver = UploadNotificationReceiver.getInstance(this);
        mUploadNotificationReceiver.register();

        mConnectionMonitorReceiver = ConnectionMonitorReceiver.createAndRegister(this);

        startWorkerThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int returnValue = super.onStartCommand(intent, flags, startId);

        // Repeated start commands do not create more workers, since startWorkerThread only starts
        // one when the field is null.
        startWorkerThread();

        return returnValue;
    }

    private void startWorkerThread() {
        if (mUploadWorkerThread == null) {
            mUploadWorkerThread = new UploadWorkerThread(this);
            mUploadWorkerThread.start();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("UploadService", "Destroying service...");

        mUploadNotificationReceiver.unregister();
        mUploadNotificationReceiver.closeAllNotifications();

        if (mUploadWorkerThread != null) {
            // Interrupt only signals the worker; the service does not wait for it to finish before
            // unregistering the receivers.
            if (!mUploadWorkerThread.isInterrupted()) {
                mUploadWorkerThread.interrupt();
            }
        }

        mConnectionMonitorReceiver.unregister();
        mConnectionMonitorReceiver = null;

        mUploadConfig.savePreferences();

        // Locks the same monitor as getApi, so a worker cannot build or fetch the Api while its
        // token is being cleared.
        synchronized (this) {
            if (mApi != null) {
                mApi.setAuthenticationToken(null);
                mApi = null;
            }
        }

        mUploadNotificationReceiver = null;
        super.onDestroy();
    }

    public class LocalBinder extends Binder {

        public UploadService getService() {
            return UploadService.this;
        }
    }

    public UploadProvider getUploadProvider() {
        return mUploadProvider;
    }

    public void wakeUp() {
        if (mUploadWorkerThread != null) {
            Log.i("UploadService", "Waking up UploadWorkerThread");
            mUploadWorkerThread.wakeUp();
        } else {
            Log.w("UploadService", "Cannot wake up UploadWorkerThread: it is null");
        }
    }

    /**
     * Builds the Api once from the stored consumer key and secret and returns that instance
     * afterwards; with empty auth settings it throws IllegalStateException, which UploadThread.run
     * catches and logs.
     */
    public synchronized ForsharedApi getApi() {
        if (mApi == null) {
            UploadConfig.AuthSettings authSettings = getUploadConfig().getAuthSettings();
            if (!authSettings.isEmpty()) {
                Log.i("UploadService","Creating new instance of Api");
                mApi = new ForsharedApi(
                        this,
                        authSettings.getConsumerKey(),
                        authSettings.getConsumerKeySecret());
            } else {
                throw new IllegalStateException("Cannot create new Api instance: empty auth settings");
            }
        }

        return mApi;
    }

    public UploadConfig getUploadConfig() {
        return mUploadConfig;
    }


    /**
     * Broadcasts the record with STATUS_TYPE_STATUS so UploadStatusReceiver routes it to
     * onChangeStatus; the UploadInfo travels as a Parcelable extra.
     */
    public void sendStatusEvent(UploadInfo uploadInfo) {
        Intent intent = new Intent(UploadStatusReceiver.ACTION);
        intent.putExtra(UploadStatusReceiver.STATUS_TYPE, UploadStatusReceiver.STATUS_TYPE_STATUS);
        intent.putExtra(UploadStatusReceiver.UPLOAD_INFO, uploadInfo);

        sendBroadcast(intent);
    }

    /**
     * Same broadcast with STATUS_TYPE_PROGRESS, routed to onProgress; UploadThread sends it only
     * after a throttled progress save.
     */
    public void sendProgressEvent(UploadInfo uploadInfo) {
        Intent intent = new Intent(UploadStatusReceiver.ACTION);
        intent.putExtra(UploadStatusReceiver.STATUS_TYPE, UploadStatusReceiver.STATUS_TYPE_PROGRESS);
        intent.putExtra(UploadStatusReceiver.UPLOAD_INFO, uploadInfo);

        sendBroadcast(intent);
    }
}
