/*
 * Shows one upload progress notification per upload type for an UploadService, using a single
 * shared instance that listens for the upload status broadcast. onChangeStatus creates a
 * notification when an upload reaches STARTING and then updates its files-left count. When no
 * upload of that type is left in ACTIVE_UPLOADS, the notification becomes a finished, dismissible
 * one and its builder is dropped. The service and context are static and are replaced on each
 * getInstance call; closeAllNotifications clears the service, and later callbacks do nothing until
 * getInstance supplies one again.
 */
package com.lanvilor.sdk.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.lanvilor.sdk.R;

import java.util.Locale;

public class UploadNotificationReceiver extends UploadStatusReceiver {
    private static Context context;

    private static UploadService uploadService;
    private NotificationManager manager;
    private static UploadNotificationReceiver instance;

    /**
     * Builders keyed by the hash of the upload type string; a key is present only while that
     * type's notification is still ongoing.
     */
    private SparseArray<NotificationCompat.Builder> notifications;

    private UploadNotificationReceiver(UploadService svc) {
        uploadService = svc;
        context = svc.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new SparseArray<>();
    }

    /**
     * Registers on the application context for the status broadcast; unregister must be called on
     * this same instance.
     */
    public void register() {
        context.registerReceiver(this, new IntentFilter("com.4sdk.upload.status"));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    /**
     * The first call creates the instance; later calls keep the existing builders and
     * NotificationManager but point context and service at the given svc.
     */
    public static UploadNotificationReceiver getInstance(UploadService svc) {
        if (instance == null) {
            instance = new UploadNotificationReceiver(svc);
        } else {
            context = svc.getApplicationContext();
            uploadService = svc;
        }
        return instance;
    }

    protected void updateNotification(UploadInfo upload) {
        if (uploadService != null) {
            String uploadType = upload.getUploadType();
            // The type string's hash is the notification id, so every update for one type replaces
            // the same notification; uploadType must be non-null.
            int notificationId = uploadType.hashCode();
            NotificationCompat.Builder nb = notifications.get(notificationId);
            if (nb != null) {
                // ERROR and PAUSED uploads are counted too, so two uploads in work and one paused
                // give 3 left.
                int left = uploadService.getUploadProvider().queryCount(UploadInfo.ACTIVE_UPLOADS,
                        uploadType);
                if (left > 0) {
                    nb.setContentText(String.format(Locale.US,
                            uploadService.getString(R.string.files_left), left));
                    manager.notify(notificationId, nb.getNotification());
                } else {
                    nb.setContentText(uploadService.getString(R.string.all_files_update_successfully))
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setContentTitle(uploadService.getUploadConfig().getLocalizedNameByType(uploadType))
                            .setSmallIcon(android.R.drawable.stat_sys_upload_done);
                    manager.notify(notificationId, nb.getNotification());
                    // Dropping the builder lets the next STARTING upload of this type create a
                    // fresh ongoing notification.
                    notifications.delete(notificationId);
                }
            }
        }
    }

    @Override
    protected void onChangeStatus(UploadInfo upload) {
        if (uploadService != null) {
            // The notification is created first so that the first STARTING event is followed at
            // once by the count update.
            if (upload.getStatus() == UploadInfo.UploadStatus.STARTING) {
                createNotification(upload);
            }
            updateNotification(upload);
        }
    }

    private void createNotification(UploadInfo upload) {
        if (uploadService != null) {
            String uploadType = upload.getUploadType();
            String uploadName = uploadService.getUploadConfig().getLocalizedNameByType(uploadType);
            int notificationId = uploadType.hashCode();
            NotificationCompat.Builder nb = notifications.get(notificationId);
            if (nb == null) {
                nb = new NotificationCompat.Builder(context);
                nb.setSmallIcon(android.R.drawable.stat_sys_upload)
                        .setAutoCancel(false)
                        .setTicker(uploadName)
                        .setOngoing(true).setWhen(System.currentTimeMillis())
                        .setContentTitle(uploadName);
                Intent resultIntent = upload.getOnClickIntent();
                if (resultIntent == null) {
                    resultIntent = new Intent();
                }
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching
                // PendingIntent, so a tap opens the intent of the upload that created this
                // notification.
                PendingIntent contentIntent = PendingIntent.getActivity(
                        uploadService, 0, resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                nb.setContentIntent(contentIntent);
                Notification notification = nb.getNotification();
                manager.notify(notificationId, notification);
                notifications.put(notificationId, nb);
            }
        }
    }

    /**
     * Clearing uploadService turns later onChangeStatus calls into no-ops; cancelAll removes every
     * notification this app has posted, not just the upload ones.
     */
    public void closeAllNotifications() {
        uploadService = null;
        notifications.clear();
        manager.cancelAll();
    }
}
