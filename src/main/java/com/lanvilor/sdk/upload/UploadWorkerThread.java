/*
 * Runs a background loop that starts upload threads from the upload provider's persisted queue.
 * run registers a status broadcast receiver and waits until auth settings exist and the device is
 * online. It then moves restartable uploads back to IN_QUEUE once, and repeatedly scans the queued
 * upload types to start threads within global and per-type limits, sleeping on a WakeUpEvent
 * between passes. The pause, cancel and resume methods, called from other threads, stop matching
 * threads found in the shared thread group, persist the new status and notify the service.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.lanvilor.sdk.client.ConnectivityUtils;

import java.util.EnumSet;

public class UploadWorkerThread extends Thread {
    private static final String LOG_TAG = "UploadWorkerThread";
    /**
     * Root group: each upload type gets a child group under it, and all lookups and interrupts
     * synchronize on this object.
     */
    private final UploadThreadGroup mUploadThreadGroup = new UploadThreadGroup("UploadsGroup");
    private UploadService mUploadService = null;
    private Context mContext;
    /**
     * Shared between wakeUp callers and this loop; a signal sent while the loop is not waiting is
     * kept and consumed by the next wait.
     */
    private WakeUpEvent wakeUpEvent = new WakeUpEvent();

    public UploadWorkerThread(UploadService uploadService) {
        super("UploadWorkerThread");
        mUploadService = uploadService;
        mContext = mUploadService.getApplicationContext();
    }

    public void run() {
        // The receiver lives only while run executes; it is unregistered after the finally block,
        // which every caught exception path reaches.
        BroadcastReceiver receiver = new UploadCheckStatusReceiver(this);
        IntentFilter filter = new IntentFilter("4shared.uploads.change");
        mContext.registerReceiver(receiver, filter);
        try {

            // The restart reset runs only after the first wait, so the database is touched only
            // once uploading can actually proceed.
            waitForContinue();

            resetPreviousSession();

            // startUploads re-sets the interrupt flag when its wait is interrupted, which is how
            // this loop ends.
            while (!isInterrupted()) {
                waitForContinue();
                startUploads();
            }
        } catch (InterruptedException e) {
            Log.i(LOG_TAG, "Run was interrupted");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // Interrupting the root group reaches every upload thread in all per-type child
            // groups.
            stopAllThreads();
        }

        mContext.unregisterReceiver(receiver);
    }

    public void wakeUp() {
        Log.d(LOG_TAG, "wakeUp");
        wakeUpEvent.setEvent();
    }

    private void resetPreviousSession() {

        // On service first start prepare database
        UploadInfo[] uploads = mUploadService.getUploadProvider().query(UploadInfo.UploadStatus.ELIGIBLE_FOR_RESTART_STATUS, null, Integer.MAX_VALUE);
        // Moving these records to IN_QUEUE makes the scan in startUploads pick them up again.
        for (UploadInfo upload : uploads) {
            upload.setStatus(UploadInfo.UploadStatus.IN_QUEUE);
            mUploadService.getUploadProvider().update(upload);
        }
    }

    private String[] getInQueueUploadTypes() {
        return mUploadService.getUploadProvider().getUploadTypes(EnumSet.of(UploadInfo.UploadStatus.IN_QUEUE));
    }

    private void resetWaitConnectUploads() {
        // Put all WAIT_CONNECT uploads back to IN_QUEUE
        UploadInfo[] waitConnectUploads = mUploadService.getUploadProvider().query(EnumSet.of(UploadInfo.UploadStatus.WAIT_CONNECT), null, Integer.MAX_VALUE);
        for (UploadInfo upload : waitConnectUploads) {
            upload.setStatus(UploadInfo.UploadStatus.IN_QUEUE);
            mUploadService.getUploadProvider().update(upload);
        }
    }

    /**
     * Each pass starts at most one upload per queued type and then waits up to a minute or until
     * woken. For example, with types A and B each holding three queued uploads and limits allowing
     * it, one pass starts one A and one B; the rest wait for later passes.
     */
    private void startUploads() {
        try {
            while (continueUpload()) {

                // Put all WAIT_CONNECT uploads back to IN_QUEUE
                resetWaitConnectUploads();

                // Scanning queue
                String[] uploadTypes = getInQueueUploadTypes();
                for (String aType : uploadTypes) {

                    if (checkStartUpload(aType)) {
                        UploadInfo upload = getNext(aType);
                        if (upload != null) {
                            UploadThread uploadThread;

                            uploadThread = new UploadThread(getThreadGroup(upload.getUploadType()), upload, mUploadService);
                            // The status is set before start(), so the thread is already marked
                            // STARTING when it begins running.
                            uploadThread.setUploadStatus(UploadInfo.UploadStatus.STARTING);
                            uploadThread.start();

                        } else {
                            Log.d(LOG_TAG, String.format("Skip[%s]: nextUpload", aType));
                        }
                    } else {
                        Log.d(LOG_TAG, String.format("Skip[%s]: checkStartUpload", aType));

                    }
                }

                // Wakeup on new upload
                wakeUpEvent.waitFor();
            }
        } catch (InterruptedException ex) {
            // The flag is set again, so run's loop ends.
            interrupt();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Fail: startUploads", ex);
        }

    }

    private UploadInfo getNext(String aUploadType) {
        // One next upload per iteration
        UploadInfo[] uploads = mUploadService.getUploadProvider().query(EnumSet.of(UploadInfo.UploadStatus.IN_QUEUE), aUploadType, 1);
        // An empty query result gives null, and the caller logs a skip for that type.
        return uploads.length > 0 ? uploads[0] : null;
    }

    /**
     * Returns the existing child group whose name matches the type, ignoring case, or creates a
     * new one under the root. The array is sized from an estimate, so only the count returned by
     * enumerate is scanned.
     */
    private UploadThreadGroup getThreadGroup(String uploadType) {
        synchronized (mUploadThreadGroup) {
            ThreadGroup[] groups = new ThreadGroup[mUploadThreadGroup.activeGroupCount()];
            final int groupsCount = mUploadThreadGroup.enumerate(groups, true);
            for (int i = 0; i < groupsCount; i++) {
                if ((groups[i] instanceof UploadThreadGroup) &&
                        groups[i].getName().equalsIgnoreCase(uploadType)) {
                    return (UploadThreadGroup) groups[i];
                }
            }

            return new UploadThreadGroup(mUploadThreadGroup, uploadType);
        }
    }

    /**
     * Scans all threads in the root and child groups for the one holding this local id; returns
     * null when none is running it.
     */
    private UploadThread getThreadById(long id) {
        synchronized (mUploadThreadGroup) {
            Thread[] threads = new Thread[mUploadThreadGroup.activeCount()];
            final int threadsCount = mUploadThreadGroup.enumerate(threads, true);
            for (int i = 0; i < threadsCount; i++) {
                if (threads[i] instanceof UploadThread) {
                    if (((UploadThread) threads[i]).getUploadInfo().getLocalId() == id) {
                        return (UploadThread) threads[i];
                    }
                }
            }

            return null;
        }
    }

    private void stopActiveThread(long localId, UploadInfo.UploadStatus newStatus) {
        UploadThread thread = getThreadById(localId);
        if (thread != null) {
            thread.stop(newStatus);
        }
    }

    private void stopAllThreads() {

        synchronized (mUploadThreadGroup) {
            mUploadThreadGroup.interrupt();
        }

    }

    /**
     * Does nothing for null or an unchanged status. Otherwise it persists the status, sends a
     * status event and wakes the service so the queue is rescanned.
     */
    private void updateUploadStatus(UploadInfo upload, UploadInfo.UploadStatus newStatus) {
        if (upload != null && upload.getStatus() != newStatus) {

            upload.setStatus(newStatus);
            mUploadService.getUploadProvider().update(upload);
            mUploadService.sendStatusEvent(upload);
            mUploadService.wakeUp();
        }
    }

    /**
     * Acts only on uploads in ACTIVE_STATUS. The record is read again after stopping the thread
     * because the thread's stop may have changed it, and PAUSED is written only if it differs.
     */
    public void pauseUpload(long id) {
        UploadInfo upload = mUploadService.getUploadProvider().query(id);

        if (upload != null) {
            if (UploadInfo.UploadStatus.ACTIVE_STATUS.contains(upload.getStatus())) {
                stopActiveThread(id, UploadInfo.UploadStatus.PAUSED);
                upload = mUploadService.getUploadProvider().query(id);
                updateUploadStatus(upload, UploadInfo.UploadStatus.PAUSED);
            }
        }
    }

    /**
     * Same flow as pauseUpload(long), but gated by MAY_CANCEL_STATUS and ending in CANCEL.
     */
    public void cancelUpload(long id) {
        UploadInfo upload = mUploadService.getUploadProvider().query(id);

        if (upload != null) {
            if (UploadInfo.UploadStatus.MAY_CANCEL_STATUS.contains(upload.getStatus())) {
                stopActiveThread(id, UploadInfo.UploadStatus.CANCEL);
                upload = mUploadService.getUploadProvider().query(id);
                updateUploadStatus(upload, UploadInfo.UploadStatus.CANCEL);
            }
        }
    }

    /**
     * No thread is started here; setting IN_QUEUE and waking the service lets the scan start it.
     */
    public void resumeUpload(long id) {
        UploadInfo upload = mUploadService.getUploadProvider().query(id);

        if (upload != null) {
            if (UploadInfo.UploadStatus.MAY_RESUME_STATUS.contains(upload.getStatus())) {
                updateUploadStatus(upload, UploadInfo.UploadStatus.IN_QUEUE);
            }
        }
    }


    /**
     * The type is flagged paused first, so checkStartUpload refuses new starts of that type while
     * its running uploads are stopped.
     */
    public void pauseUpload(String group) {
        mUploadService.getUploadConfig().setPaused(group, true);
        UploadInfo[] uploads = mUploadService.getUploadProvider().query(UploadInfo.UploadStatus.ACTIVE_STATUS, group, Integer.MAX_VALUE);
        for (UploadInfo upload : uploads) {
            long id = upload.getLocalId();
            stopActiveThread(id, UploadInfo.UploadStatus.PAUSED);
            upload = mUploadService.getUploadProvider().query(id);
            updateUploadStatus(upload, UploadInfo.UploadStatus.PAUSED);
        }
    }

    /**
     * The type is paused only for the duration of the cancel, to block new starts mid-loop. The
     * finally block leaves it unpaused afterward, even if it was paused before.
     */
    public void cancelUpload(String group) {
        mUploadService.getUploadConfig().setPaused(group, true);

        try {
            UploadInfo[] uploads = mUploadService.getUploadProvider().query(UploadInfo.UploadStatus.MAY_CANCEL_STATUS, group, Integer.MAX_VALUE);
            for (UploadInfo upload : uploads) {
                long id = upload.getLocalId();
                stopActiveThread(upload.getLocalId(), UploadInfo.UploadStatus.CANCEL);
                upload = mUploadService.getUploadProvider().query(id);
                updateUploadStatus(upload, UploadInfo.UploadStatus.CANCEL);
            }
        } finally {
            mUploadService.getUploadConfig().setPaused(group, false);
        }
    }

    /**
     * The type is unpaused before its uploads are requeued, so the next scan can start them.
     */
    public void resumeUpload(final String group) {
        mUploadService.getUploadConfig().setPaused(group, false);
        UploadInfo[] uploads = mUploadService.getUploadProvider().query(UploadInfo.UploadStatus.MAY_RESUME_STATUS, group, Integer.MAX_VALUE);
        for (UploadInfo upload : uploads) {
            updateUploadStatus(upload, UploadInfo.UploadStatus.IN_QUEUE);
        }
    }

    /**
     * Short-circuits in order. For example, with a global limit of 3 and 3 active uploads, it
     * returns false before checking the pause flag or the per-type group.
     */
    private synchronized boolean checkStartUpload(String uploadType) {
        return continueUpload() &&
                mUploadThreadGroup.getActiveUploadsCount() < mUploadService.getUploadConfig().getMaxActiveAllUploads() &&
                !mUploadService.getUploadConfig().isPaused(uploadType) &&
                getThreadGroup(uploadType).getActiveUploadsCount() < mUploadService.getUploadConfig().getMaxActiveUploadsByType(uploadType);
    }

    private boolean isApiAuthSettingsConfigured() {
        UploadConfig uploadConfig = mUploadService.getUploadConfig();
        // A null config counts as not configured.
        return uploadConfig != null && !uploadConfig.getAuthSettings().isEmpty();
    }

    /**
     * Loops because waitFor returns on timeout or on a wake-up that arrives before the conditions
     * hold, so the conditions are checked again each time.
     */
    private void waitForContinue() throws InterruptedException {

        while (!continueUpload()) {
            wakeUpEvent.waitFor();
        }
    }

    private boolean continueUpload() {

        // Requires all three conditions: not interrupted, auth settings present and network
        // connectivity.
        return !isInterrupted() &&
                isApiAuthSettingsConfigured() &&
                ConnectivityUtils.isOnline(mContext);
    }
}
