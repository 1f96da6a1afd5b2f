/*
 * Uploads one file record to the remote service on its own thread, inside an UploadThreadGroup
 * that counts active uploads. run goes through initUpload, upload and checkResult in that order.
 * The first decides whether the server already has the file, resumes an incomplete upload or
 * starts a new one. The second sends the file in segments of at most the configured size, skipping
 * ranges the server already holds, and the third compares the server MD5 with the local one. Each
 * status change is saved to the provider, the record is re-read and a broadcast is sent, and run
 * maps exceptions to final statuses.
 */
package com.lanvilor.sdk.upload;

import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.ForsharedApi;
import com.lanvilor.sdk.client.MD5Utils;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.upload.exceptions.UploadCheckMD5Exception;
import com.lanvilor.sdk.upload.exceptions.UploadFileExistsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

public class UploadThread extends Thread {
    private UploadThreadGroup mUploadThreadGroup = null;
    private UploadInfo mUploadInfo = null;
    private UploadService mUploadService = null;

    private boolean isResume = false;
    private boolean isUpdate = false;
    private Segments segmentsUploaded = null;
    /**
     * Status written when the thread is interrupted; stop sets it before interrupting so run's
     * interrupt handler applies it.
     */
    private UploadInfo.UploadStatus mStopStatus = UploadInfo.UploadStatus.PAUSED;
    /**
     * Keeps the interrupt request even after the Thread's own interrupt flag is cleared, as
     * Thread.interrupted() does.
     */
    private AtomicBoolean interrupted = new AtomicBoolean(false);


    public UploadThread(UploadThreadGroup uploadThreadGroup, UploadInfo uploadInfo, UploadService uploadService) {
        super(uploadThreadGroup, "upload thread: " + uploadInfo.getName());

        mUploadThreadGroup = uploadThreadGroup;
        mUploadInfo = uploadInfo;
        mUploadService = uploadService;
        // Counted here at construction and released by endUpload in run's finally.
        mUploadThreadGroup.startUpload();
    }

    @Override
    public void run() {
        // The outer catch takes IllegalStateException from getApi, setUploadStatus or checkResult
        // (the record is gone), including calls made inside the handlers below.
        try {
            try {
                initUpload();
                upload();
                checkResult();
            } catch (UploadInterruptedException | UploadInterruptedIOException e) {
                setUploadStatus(mStopStatus);
            } catch (NotAllowedConnectionException | RestIOExceptionWrapper e) {
                setUploadStatus(UploadInfo.UploadStatus.WAIT_CONNECT);
            } catch (UploadFileExistsException e) {
                setUploadStatus(UploadInfo.UploadStatus.COMPLETED);
            } catch (ForsharedSdkException | IOException e) {
                // Error type and message are set before the status change so the ERROR_INFO save
                // inside setUploadStatus persists them.
                mUploadInfo
                        .getErrorInfo()
                        .setErrorType(e.getClass().getName())
                        .setErrorMessage(e.getMessage());
                setUploadStatus(UploadInfo.UploadStatus.ERROR);
            }
        } catch (IllegalStateException e) {
            // setUploadStatus may also throw this from the handlers above
            Log.e("UploadThread", e.getMessage());
        } finally {
            mUploadThreadGroup.endUpload();
            mUploadService.wakeUp();
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        interrupted.set(true);
    }

    @Override
    public boolean isInterrupted() {
        return interrupted.get() || super.isInterrupted();
    }

    /**
     * Sets the status to record, interrupts, then blocks the caller until run has finished and
     * written it; an InterruptedException while joining is ignored. On an already interrupted
     * thread it only changes mStopStatus and returns at once.
     */
    public void stop(UploadInfo.UploadStatus stopStatus) {
        mStopStatus = stopStatus;

        if (!isInterrupted()) {
            interrupt();
            try {
                this.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The resume check must run first because it sets isResume, which decides both whether
     * uploaded ranges are fetched and whether a new server upload is created at the end. Size and
     * MD5 are filled only when missing, so a resumed record keeps its stored values.
     */
    private void initUpload() throws ForsharedSdkException, IOException {
        Log.d("UploadThread", "initUpload: " + mUploadInfo.getName());

        checkUpdateAndResume();
        if (isResume) {
            segmentsUploaded = uploadedRangeToSegments(getUploadedRange());
        }
        if (mUploadInfo.getSize() <= 0) {
            getFileSize();
        }
        if (TextUtils.isEmpty(mUploadInfo.getLocalMD5())) {
            getFileMD5();
        }

        setUploadStatus(UploadInfo.UploadStatus.STARTING);

        if (!isResume) {
            if (isUpdate) {
                startUpdate();
            } else {
                startUpload();
            }
        }
    }

    /**
     * With no upload id or a not-found response the status stays "deleted". "normal" means the
     * file already exists, so the record is completed and the upload aborted; "incomplete"
     * switches to resuming; every other value, listed or not, leads to a fresh upload.
     */
    private void checkUpdateAndResume() throws ForsharedSdkException {
        String sdk4FileStatus = "deleted";
        if (!TextUtils.isEmpty(mUploadInfo.getUploadId())) {
            try {
                Sdk4File sdk4File = mUploadService.getApi().files().get(mUploadInfo.getUploadId());
                if (sdk4File != null) {
                    sdk4FileStatus = sdk4File.getStatus();
                }
            } catch (ResourceNotFoundException e){
            }
        }

        switch(sdk4FileStatus) {
            case "normal":
                setUploadStatus(UploadInfo.UploadStatus.COMPLETED);
                throw new UploadFileExistsException();
            case "incomplete":
                isResume = true;
                break;
            case "trashed":
            case "deleted":
            case "conflicted":
                break;
        }
    }

    /**
     * Creates the server-side upload for name, folder and size, and persists the returned id at
     * once so a later run can resume it through checkUpdateAndResume.
     */
    private void startUpload() throws ForsharedSdkException {
        ForsharedApi api = mUploadService.getApi();

        Sdk4File uploadStartResult = api.uploads().init(
                mUploadInfo.getName(),
                mUploadInfo.getFolderId(),
                mUploadInfo.getSize());

        mUploadInfo.setUploadId(uploadStartResult.getId());
        saveUploadInfoField(UploadProvider.Field.UPLOAD_ID);
    }

    private void startUpdate() throws ForsharedSdkException {
    }

    private void saveUploadInfoField(UploadProvider.Field field){
        mUploadService.getUploadProvider().updateField(mUploadInfo, field);
    }

    /**
     * Does nothing when the status is unchanged. Otherwise it saves status and error info, then
     * replaces mUploadInfo with a fresh copy from the provider so values written elsewhere are
     * picked up; a missing record raises IllegalStateException, which run catches.
     */
    public void setUploadStatus(UploadInfo.UploadStatus status) {
        UploadInfo.UploadStatus oldStatus = mUploadInfo.getStatus();
        if (oldStatus != status) {
            if (status == UploadInfo.UploadStatus.ERROR) {
                Log.e("UploadThread", String.format("setUploadStatus [ERROR]: %s (%s) %s",
                        mUploadInfo.getName(), mUploadInfo.getErrorInfo().getErrorType(), mUploadInfo.getErrorInfo().getErrorMessage()));
            } else {
                Log.d("UploadThread", "setUploadStatus: " + mUploadInfo.getName() + " - " + status.toString());
            }

            mUploadInfo.setStatus(status);
            saveUploadInfoField(UploadProvider.Field.STATUS);
            saveUploadInfoField(UploadProvider.Field.ERROR_INFO);

            mUploadInfo = mUploadService.getUploadProvider().query(mUploadInfo.getLocalId());
            if (mUploadInfo != null) {
                mUploadService.sendStatusEvent(mUploadInfo);
            } else {
                throw new IllegalStateException("UploadInfo is null");
            }
        }
    }

    private void getFileSize() throws IOException {
        File file = new File(mUploadInfo.getLocalFileName());
        long fileSize = file.length();
        mUploadInfo.setSize(fileSize);
        saveUploadInfoField(UploadProvider.Field.SIZE);
    }

    /**
     * Only hands the record to UpdateMd5IntentService; checkResult hashes the file itself if the
     * MD5 is still not stored by then.
     */
    private void getFileMD5() throws IOException {
        if (TextUtils.isEmpty(mUploadInfo.getLocalMD5())){
            UpdateMd5IntentService.update(mUploadService, mUploadInfo);
        }
    }

    private void checkContinueUpload() throws UploadInterruptedException {
        if (isInterrupted()) {
            throw new UploadInterruptedException();
        }
    }

    /**
     * Sends every missing segment in file order over one stream. streamPos tracks the stream
     * position: when the next segment starts past it, the gap, a range the server already has, is
     * skipped. Returns without sending when getNextSegment finds nothing left, as for a resumed
     * upload whose ranges cover the file.
     */
    private void upload() throws IOException, ForsharedSdkException, UploadInterruptedException {
        File file = new File(mUploadInfo.getLocalFileName());
        long fileSize = file.length();
        setUploadStatus(UploadInfo.UploadStatus.IN_WORK);

        int maxSegmentSize = mUploadService.getUploadConfig().getMaxSegmentSize();

        Segment segment = getNextSegment(0, segmentsUploaded, fileSize, maxSegmentSize);
        if (segment == null) {
            return;
        }
        long streamPos = segment.start;

        UploadInputStream uploadInputStream = new UploadInputStream(file, streamPos);
        try {
            while (segment != null) {
                checkContinueUpload();

                if (segment.start > streamPos) {
                    uploadInputStream.skip(segment.start - streamPos);
                    streamPos = segment.start;
                }

                mUploadService.getApi().uploads().upload(
                        mUploadInfo.getUploadId(),
                        uploadInputStream,
                        segment.start,
                        (int) segment.size,
                        fileSize);

                streamPos += segment.size;
                segment = getNextSegment(segment.start + segment.size, segmentsUploaded, fileSize, maxSegmentSize);
            }
        } finally {
            uploadInputStream.close();
        }
    }

    /**
     * Runs only after upload returns normally; a missing or different server MD5, compared
     * case-insensitively, raises UploadCheckMD5Exception and leaves the status to run's handlers.
     */
    private void checkResult() throws ForsharedSdkException, IOException {
        Sdk4File uploadedFile = mUploadService.getApi().files().get(mUploadInfo.getUploadId());

        // the upload info is read again, as it may have been updated meanwhile
        mUploadInfo = mUploadService.getUploadProvider().query(mUploadInfo.getLocalId());
        if (mUploadInfo == null) {
            throw new IllegalStateException("UploadInfo is null");
        }
        // UpdateMd5IntentService may not have stored the MD5 yet: hash the file here then
        if (TextUtils.isEmpty(mUploadInfo.getLocalMD5())) {
            mUploadInfo.setLocalMD5(MD5Utils.getFileMD5(mUploadInfo.getLocalFileName()));
        }

        if (uploadedFile.getMd5() == null || !uploadedFile.getMd5().equalsIgnoreCase(mUploadInfo.getLocalMD5())) {
            throw new UploadCheckMD5Exception();
        }

        setUploadStatus(UploadInfo.UploadStatus.COMPLETED);
    }

    public UploadInfo getUploadInfo() {
        return mUploadInfo;
    }

    /**
     * Returns the first pending segment at or after offsetTryToLoad, or null when the rest of the
     * file is uploaded; ranges are walked in list order, so they are expected ascending. Example:
     * fileSize 300, maxSegmentSize 64, uploaded (0,100) and (200,100). Offset 0 moves start to
     * 100, then 100 < 200 gives (100,64); offset 164 gives (164,36), capped by the gap to 200;
     * offset 200 moves start to 300, not below fileSize, so null ends the loop.
     */
    private Segment getNextSegment(long offsetTryToLoad, Segments segmentsUploaded, long fileSize, int maxSegmentSize) {
        Segment retSegment = null;
        long start = offsetTryToLoad;
        long size = Math.min(fileSize - start, maxSegmentSize);

        boolean foundNextSegment = false;
        // skip the already uploaded segments and stop before the next one
        if (segmentsUploaded != null) {
            for (Segment segment : segmentsUploaded) {
                if (start < segment.start) {
                    size = Math.min(segment.start - start, maxSegmentSize);
                    foundNextSegment = true;
                    break;
                }

                if (start < segment.start + segment.size) {
                    start = segment.start + segment.size;
                }
            }
        }

        if (start < fileSize) {
            // the segment must not go past the end of the file
            if (!foundNextSegment && fileSize - start < size) {
                size = fileSize - start;
            }

            retSegment = new Segment(start, size);
        }

        return retSegment;
    }

    /**
     * Reads the server's uploaded-range header for the upload id; null when none is sent, which
     * leaves segmentsUploaded null and the whole file pending.
     */
    private String getUploadedRange() throws ForsharedSdkException {
        Header uploadedRange = mUploadService.getApi().uploads().status(mUploadInfo.getUploadId());
        String rangeStr = null;
        if (uploadedRange != null) {
            rangeStr = uploadedRange.getValue();
        }

        return rangeStr;
    }

    /**
     * Parses a comma list of inclusive "first-last" byte ranges into start and size:
     * "0-99,200-299" gives (0,100) and (200,100). Pieces without exactly one dash or with
     * non-numeric bounds are dropped.
     */
    private Segments uploadedRangeToSegments(String uploadedRange) {
        Segments retSegments = null;
        if (!TextUtils.isEmpty(uploadedRange)) {
            retSegments = new Segments();
            String[] segmentsOk = TextUtils.split(uploadedRange, ",");
            for (String segmentStr : segmentsOk) {
                String[] rangeSegment = TextUtils.split(segmentStr, "-");
                if (rangeSegment != null && rangeSegment.length == 2) {
                    try {
                        Segment segment = new Segment(Long.valueOf(rangeSegment[0]), Long.valueOf(rangeSegment[1]) - Long.valueOf(rangeSegment[0]) + 1);
                        retSegments.add(segment);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
        }

        return retSegments;
    }

    private class Segments extends ArrayList<Segment> {
    }

    private class Segment {
        public long start = 0;
        public long size = 0;

        private Segment(long start, long size) {
            this.start = start;
            this.size = size;
        }

    }

    private class UploadInputStream extends FileInputStream {

        private long mReadCount = 0;
        private long mLastNotifyValue = 0;

        public UploadInputStream(File f, long skip) throws IOException, FileNotFoundException {
            super(f);

            // mReadCount starts at the offset, so reported progress is the position in the file
            // rather than bytes sent in this run.
            if (skip > 0) {
                mReadCount = skip;
                skip(skip);
            }
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            checkUploadInterrupted();

            int result = super.read(buffer);

            mReadCount += result;

            updateProgress();

            return result;
        }

        /**
         * read may only throw IOException, so the interruption is rethrown as
         * UploadInterruptedIOException, which run handles like UploadInterruptedException.
         */
        private void checkUploadInterrupted() throws UploadInterruptedIOException {
            try{
                checkContinueUpload();
            } catch( UploadInterruptedException e){
                Log.i("UploadInputStream", "Upload was interrupted");
                throw new UploadInterruptedIOException();
            }
        }

        private void updateProgress() {
            // Throttles saves and broadcasts: with a delta of 65536 and the last report at 0, the
            // next one happens once mReadCount reaches 65536 or more.
            if (mReadCount >= mLastNotifyValue + mUploadService.getUploadConfig().getUpdateProgressDelta()) {
                Log.d("UploadInputStream", "updateProgress: " + mUploadInfo.getName() + " - " + String.valueOf(mReadCount));
                mUploadInfo.setProgress(mReadCount);
                saveUploadInfoField(UploadProvider.Field.PROGRESS);
                mUploadService.sendProgressEvent(mUploadInfo);

                mLastNotifyValue = mReadCount;
            }
        }
    }

    protected static class UploadInterruptedException extends InterruptedException {
    }

    private static class UploadInterruptedIOException extends InterruptedIOException {
    }
}
