/*
 * Holds the state of one upload request and moves it between processes as a Parcelable.
 * writeToParcel and the Parcel constructor write and read the same fields in the same fixed order,
 * so a new field must go into both at the same position. The nested UploadStatus enum gives each
 * state a stable int code for the parcel and groups states into EnumSets that callers test
 * membership against. ErrorInfo is a nested parcelable carried inside each UploadInfo. Setters
 * return this so a request can be built in one chained expression, and equals and hashCode cover
 * every field.
 */
package com.lanvilor.sdk.upload;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvilor.sdk.utils.Utils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.EnumSet;

public class UploadInfo implements Parcelable, Cloneable {
    /**
     * Default value of uploadType for each new request; the notification receiver uses the upload
     * type string as the key of its notification.
     */
    public static final String FILE_UPLOAD_TYPE = "file";

    /**
     * Unlike UploadStatus.ACTIVE_STATUS this set also holds ERROR and PAUSED, so a failed or
     * paused upload still counts toward the files-left number in the notification receiver.
     */
    public static final EnumSet<UploadInfo.UploadStatus> ACTIVE_UPLOADS =
            EnumSet.of(UploadInfo.UploadStatus.ERROR, UploadInfo.UploadStatus.IN_QUEUE,
                    UploadInfo.UploadStatus.IN_WORK, UploadInfo.UploadStatus.PAUSED,
                    UploadInfo.UploadStatus.STARTING, UploadInfo.UploadStatus.WAIT_CONNECT);

    /**
     * Holds only COMPLETED, so CANCEL and ERROR are not members even though both are in
     * FINISHED_STATUS.
     */
    public static final EnumSet<UploadInfo.UploadStatus> RECENTLY_UPLOADS = EnumSet
            .of(UploadInfo.UploadStatus.COMPLETED);

    /**
     * Stays -1 until setLocalId assigns an identifier; the parcel carries it unchanged.
     */
    private long localId = -1;
    private String uploadId;
    private String folderId;
    private String updateId;
    private String name;
    private String localFileName;
    private long size = 0;
    private String uploadType = FILE_UPLOAD_TYPE;
    private int priority = 0;
    /**
     * New requests start as IN_QUEUE, the same state that fromInt falls back to for an unknown
     * code.
     */
    private UploadStatus status = UploadStatus.IN_QUEUE;
    /**
     * Null until set; the parcel encodes null as 0 for this and for finished.
     */
    private java.util.Date starting;
    private java.util.Date finished;
    private long progress = 0;
    private String localMD5;
    /**
     * Starts as an empty ErrorInfo and has no setter, so callers change error details on the
     * object returned by getErrorInfo.
     */
    private ErrorInfo errorInfo = new ErrorInfo();
    private long mediaFileId;
    /**
     * Crosses a parcel as the URI string from toUri(0), which is also how equals and hashCode
     * treat it.
     */
    private Intent intent = null;

    public UploadInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
     * one mismatch shifts every later value. name is assigned directly here and is not passed
     * through Utils.getValidWebName again.
     */
    public UploadInfo(Parcel in) {
        localId = in.readLong();
        uploadId = in.readString();
        folderId = in.readString();
        updateId = in.readString();
        name = in.readString();
        localFileName = in.readString();
        size = in.readLong();
        uploadType = in.readString();
        priority = in.readInt();
        // The explicit int code, not the ordinal, is read; a code outside 0 to 7 comes back as
        // IN_QUEUE.
        status = UploadStatus.fromInt(in.readInt());
        // A stored 0 means no date, so starting stays null; a date at exactly epoch millisecond 0
        // is also read back as null.
        long time = in.readLong();
        if (time != 0)
            starting = new Date(time);
        time = in.readLong();
        if (time != 0)
            finished = new Date(time);
        progress = in.readLong();
        localMD5 = in.readString();
        // Uses ErrorInfo's own class loader so the nested class can be found while unmarshalling.
        errorInfo = in.readParcelable(ErrorInfo.class.getClassLoader());
        mediaFileId = in.readLong();
        // A null or empty string means there was no intent; a URI that fails to parse is printed
        // and leaves intent null instead of failing the whole read.
        String intentUri = in.readString();
        if (!TextUtils.isEmpty(intentUri)) {
            try {
                intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                intent = null;
            }
        }
    }

    /**
     * Builds a request for a local file. When name is null or empty the display name is cut from
     * the path after the last separator: "/sdcard/a/b.jpg" gives lastIndexOf 9, substring from 10,
     * so "b.jpg"; a path with no separator gives -1 + 1 = 0 and keeps the whole string. In that
     * case fileName must be non-null. Either way setName passes the result through
     * Utils.getValidWebName.
     */
    public UploadInfo(String parentFolderId, String fileName, String name) {
        setFolderId(parentFolderId);
        setLocalFileName(fileName);
        if (!TextUtils.isEmpty(name))
            setName(name);
        else
            setName(
                    fileName.substring(fileName.lastIndexOf(File.separator) + 1,
                            fileName.length())
            );
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(localId);
        out.writeString(uploadId);
        out.writeString(folderId);
        out.writeString(updateId);
        out.writeString(name);
        out.writeString(localFileName);
        out.writeLong(size);
        out.writeString(uploadType);
        out.writeInt(priority);
        // status must not be null at this point, because toInt is called on it.
        out.writeInt(status.toInt());
        // A null date is written as 0 so the reader can restore it as null.
        if (starting != null)
            out.writeLong(starting.getTime());
        else
            out.writeLong(0);
        if (finished != null)
            out.writeLong(finished.getTime());
        else
            out.writeLong(0);
        out.writeLong(progress);
        out.writeString(localMD5);
        out.writeParcelable(errorInfo, flags);
        out.writeLong(mediaFileId);
        // Writes null when there is no intent, which the reader handles the same way as an empty
        // string.
        out.writeString(intent == null ? null : intent.toUri(0));

    }

    /**
     * Lets Parcel rebuild single UploadInfo objects and arrays by delegating to the Parcel
     * constructor.
     */
    public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
        public UploadInfo createFromParcel(Parcel in) {
            return new UploadInfo(in);
        }

        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }
    };

    /**
     * Each constant carries an explicit code that goes into the parcel, so the codes must stay
     * fixed even if the constants are reordered; toInt, fromInt and toString all work from these
     * codes.
     */
    public static enum UploadStatus {
        IN_QUEUE(0),
        STARTING(1),
        IN_WORK(2),
        WAIT_CONNECT(3),
        COMPLETED(4),
        CANCEL(5),
        ERROR(6),
        PAUSED(7);

        private final int status;
        /**
         * Equals ACTIVE_STATUS without IN_QUEUE.
         */
        public static final EnumSet<UploadInfo.UploadStatus> ELIGIBLE_FOR_RESTART_STATUS = EnumSet
                .of(UploadInfo.UploadStatus.STARTING, UploadInfo.UploadStatus.IN_WORK,
                        UploadInfo.UploadStatus.WAIT_CONNECT);

        /**
         * Leaves out ERROR and PAUSED, which the outer ACTIVE_UPLOADS includes.
         */
        public static final EnumSet<UploadInfo.UploadStatus> ACTIVE_STATUS = EnumSet
                .of(UploadInfo.UploadStatus.IN_QUEUE, UploadInfo.UploadStatus.STARTING,
                        UploadInfo.UploadStatus.IN_WORK, UploadInfo.UploadStatus.WAIT_CONNECT);

        /**
         * ERROR is also in MAY_RESUME_STATUS, MAY_CANCEL_STATUS and the outer ACTIVE_UPLOADS, so
         * one status can belong to several sets at once; UploadManager.clearHistory passes this
         * set to the provider.
         */
        public static final EnumSet<UploadInfo.UploadStatus> FINISHED_STATUS = EnumSet
                .of(UploadInfo.UploadStatus.COMPLETED, UploadInfo.UploadStatus.CANCEL,
                        UploadInfo.UploadStatus.ERROR);

        public static final EnumSet<UploadInfo.UploadStatus> MAY_RESUME_STATUS = EnumSet
                .of(UploadInfo.UploadStatus.ERROR, UploadInfo.UploadStatus.PAUSED);

        /**
         * Every state except COMPLETED and CANCEL.
         */
        public static final EnumSet<UploadInfo.UploadStatus> MAY_CANCEL_STATUS = EnumSet
                .of(UploadInfo.UploadStatus.IN_QUEUE, UploadInfo.UploadStatus.STARTING,
                        UploadInfo.UploadStatus.IN_WORK, UploadInfo.UploadStatus.WAIT_CONNECT,
                        UploadInfo.UploadStatus.ERROR, UploadInfo.UploadStatus.PAUSED);

        UploadStatus(int status) {
            this.status = status;
        }

        public int toInt() {
            return status;
        }

        /**
         * Looks up the constant name by code; each code from 0 to 7 has a case, so the initial
         * IN_QUEUE value is always overwritten and the result equals name().
         */
        @Override
        public String toString() {
            String result = UploadInfo.UploadStatus.IN_QUEUE.name();
            switch (this.toInt()) {
                case 0:
                    result = UploadInfo.UploadStatus.IN_QUEUE.name();
                    break;
                case 1:
                    result = UploadInfo.UploadStatus.STARTING.name();
                    break;
                case 2:
                    result = UploadInfo.UploadStatus.IN_WORK.name();
                    break;
                case 3:
                    result = UploadInfo.UploadStatus.WAIT_CONNECT.name();
                    break;
                case 4:
                    result = UploadInfo.UploadStatus.COMPLETED.name();
                    break;
                case 5:
                    result = UploadInfo.UploadStatus.CANCEL.name();
                    break;
                case 6:
                    result = UploadInfo.UploadStatus.ERROR.name();
                    break;
                case 7:
                    result = UploadInfo.UploadStatus.PAUSED.name();
                    break;
            }
            return result;
        }

        /**
         * Inverse of toInt; any other code, for example -1 or 8, maps to IN_QUEUE instead of
         * throwing.
         */
        public static UploadInfo.UploadStatus fromInt(int status) {
            UploadInfo.UploadStatus result;
            switch (status) {
                case 0:
                    result = UploadInfo.UploadStatus.IN_QUEUE;
                    break;
                case 1:
                    result = UploadInfo.UploadStatus.STARTING;
                    break;
                case 2:
                    result = UploadInfo.UploadStatus.IN_WORK;
                    break;
                case 3:
                    result = UploadInfo.UploadStatus.WAIT_CONNECT;
                    break;
                case 4:
                    result = UploadInfo.UploadStatus.COMPLETED;
                    break;
                case 5:
                    result = UploadInfo.UploadStatus.CANCEL;
                    break;
                case 6:
                    result = UploadInfo.UploadStatus.ERROR;
                    break;
                case 7:
                    result = UploadInfo.UploadStatus.PAUSED;
                    break;
                default:
                    result = UploadInfo.UploadStatus.IN_QUEUE;
                    break;
            }
            return result;
        }
    }

    public UploadInfo setUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public long getLocalId() {
        return localId;
    }

    public UploadInfo setLocalId(long localId) {
        this.localId = localId;
        return this;
    }

    public UploadInfo setFolderId(String folderId) {
        this.folderId = folderId;
        return this;
    }

    public UploadInfo setUpdateId(String updateId) {
        this.updateId = updateId;
        return this;
    }

    /**
     * Every name set here, including by the three-argument constructor, is passed through
     * Utils.getValidWebName before it is stored.
     */
    public UploadInfo setName(String name) {
        this.name = Utils.getValidWebName(name);
        return this;
    }

    public UploadInfo setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
        return this;
    }

    public UploadInfo setSize(long size) {
        this.size = size;
        return this;
    }

    public UploadInfo setUploadType(String uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    public UploadInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public UploadInfo setStatus(UploadInfo.UploadStatus status) {
        this.status = status;
        return this;
    }

    public UploadInfo setStarting(Date starting) {
        this.starting = starting;
        return this;
    }

    public UploadInfo setFinished(Date finished) {
        this.finished = finished;
        return this;
    }

    public UploadInfo setProgress(long progress) {
        this.progress = progress;
        return this;
    }

    public UploadInfo setLocalMD5(String localMD5) {
        this.localMD5 = localMD5;
        return this;
    }

    public UploadInfo setMediaFileId(long id) {
        this.mediaFileId = id;
        return this;
    }

    /**
     * Read by the notification receiver, which wraps it in a PendingIntent and uses an empty
     * Intent when it is null.
     */
    public UploadInfo setOnClickIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getUpdateId() {
        return updateId;
    }

    public String getName() {
        return name;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public long getSize() {
        return size;
    }

    public String getUploadType() {
        return uploadType;
    }

    public int getPriority() {
        return priority;
    }

    public UploadInfo.UploadStatus getStatus() {
        return status;
    }

    public java.util.Date getStarting() {
        return starting;
    }

    public java.util.Date getFinished() {
        return finished;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Returns the held object itself, so setErrorType and setErrorMessage on the result change
     * this upload.
     */
    public UploadInfo.ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public String getLocalMD5() {
        return localMD5;
    }

    public long getMediaFileId() {
        return mediaFileId;
    }

    public Intent getOnClickIntent() {
        return intent;
    }

    /**
     * Shallow copy through Object.clone: the Date, ErrorInfo and Intent objects are shared between
     * the copy and the original, so changing one of them through either object affects both.
     */
    @Override
    protected UploadInfo clone() throws CloneNotSupportedException {
        return (UploadInfo) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof UploadInfo))
            return false;

        UploadInfo that = (UploadInfo) o;

        if (localId != that.localId)
            return false;
        if (mediaFileId != that.mediaFileId)
            return false;
        if (priority != that.priority)
            return false;
        if (progress != that.progress)
            return false;
        if (size != that.size)
            return false;
        if (!(errorInfo != null ? errorInfo.equals(that.errorInfo) : that.errorInfo == null))
            return false;
        if (!(finished != null ? finished.equals(that.finished) : that.finished == null))
            return false;
        if (!(folderId != null ? folderId.equals(that.folderId) : that.folderId == null))
            return false;
        // Intent has no value equality: compared by the URI that the parcel keeps
        if (!(intent != null ? that.intent != null && intent.toUri(0).equals(that.intent.toUri(0)) : that.intent == null))
            return false;
        if (!(localFileName != null ? localFileName.equals(that.localFileName)
                : that.localFileName == null))
            return false;
        if (!(localMD5 != null ? localMD5.equals(that.localMD5) : that.localMD5 == null))
            return false;
        if (!(name != null ? name.equals(that.name) : that.name == null))
            return false;
        if (!(starting != null ? starting.equals(that.starting) : that.starting == null))
            return false;
        if (status != that.status)
            return false;
        if (!(updateId != null ? updateId.equals(that.updateId) : that.updateId == null))
            return false;
        if (!(uploadId != null ? uploadId.equals(that.uploadId) : that.uploadId == null))
            return false;
        if (!(uploadType != null ? uploadType.equals(that.uploadType) : that.uploadType == null))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals using the 31 multiplier; each long is folded to an
        // int by XOR of its high and low halves, and the intent adds the hash of its URI to match
        // how equals compares it.
        int result = (int) (localId ^ (localId >>> 32));
        result = 31 * result + (uploadId != null ? uploadId.hashCode() : 0);
        result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
        result = 31 * result + (updateId != null ? updateId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (localFileName != null ? localFileName.hashCode() : 0);
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (uploadType != null ? uploadType.hashCode() : 0);
        result = 31 * result + priority;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (starting != null ? starting.hashCode() : 0);
        result = 31 * result + (finished != null ? finished.hashCode() : 0);
        result = 31 * result + (int) (progress ^ (progress >>> 32));
        result = 31 * result + (localMD5 != null ? localMD5.hashCode() : 0);
        result = 31 * result + (errorInfo != null ? errorInfo.hashCode() : 0);
        result = 31 * result + (int) (mediaFileId ^ (mediaFileId >>> 32));
        result = 31 * result + (intent != null ? intent.toUri(0).hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Fields are appended through String.valueOf, so null fields print as null; ErrorInfo has
        // no toString of its own and prints its Object identity.
        final StringBuilder sb = new StringBuilder("UploadInfo{");
        sb.append("localId=").append(localId);
        sb.append(", uploadId='").append(uploadId).append('\'');
        sb.append(", folderId='").append(folderId).append('\'');
        sb.append(", updateId='").append(updateId).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", localFileName='").append(localFileName).append('\'');
        sb.append(", size=").append(size);
        sb.append(", uploadType='").append(uploadType).append('\'');
        sb.append(", priority=").append(priority);
        sb.append(", status=").append(status);
        sb.append(", starting=").append(starting);
        sb.append(", finished=").append(finished);
        sb.append(", progress=").append(progress);
        sb.append(", localMD5='").append(localMD5).append('\'');
        sb.append(", errorInfo=").append(errorInfo);
        sb.append(", mediaFileId=").append(mediaFileId);
        sb.append(", intent=").append(intent);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Error type and message, each of which may be null; travels inside UploadInfo's parcel and is
     * compared by value in UploadInfo.equals.
     */
    public static class ErrorInfo implements Parcelable {
        private String errorType;
        private String errorMessage;

        public String getErrorType() {
            return errorType;
        }

        public ErrorInfo setErrorType(String errorType) {
            this.errorType = errorType;
            return this;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public ErrorInfo setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public ErrorInfo() {}

        /**
         * Reads type, then message: the same order writeToParcel uses.
         */
        public ErrorInfo(Parcel in) {
            errorType = in.readString();
            errorMessage = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(errorType);
            out.writeString(errorMessage);

        }

        /**
         * UploadInfo's Parcel constructor reaches this through readParcelable.
         */
        public static final Creator<ErrorInfo> CREATOR =
                new Creator<ErrorInfo>() {
                    public ErrorInfo createFromParcel(Parcel in) {
                        return new ErrorInfo(in);
                    }

                    public ErrorInfo[] newArray(int size) {
                        return new ErrorInfo[size];
                    }
                };

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof ErrorInfo))
                return false;

            ErrorInfo that = (ErrorInfo) o;

            if (!(errorType != null ? errorType.equals(that.errorType) : that.errorType == null))
                return false;
            return errorMessage != null ? errorMessage.equals(that.errorMessage) : that.errorMessage == null;
        }

        @Override
        public int hashCode() {
            int result = errorType != null ? errorType.hashCode() : 0;
            result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
            return result;
        }

    }
}
