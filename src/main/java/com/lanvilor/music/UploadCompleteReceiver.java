/*
 * Reacts to upload status broadcasts. A failed upload is cancelled or retried depending on its
 * recorded error type, and a completed one triggers ClientService work for the file and for its
 * playlist. The api field is not set here; in the shown code UploadCompleteReceiver_ fills it
 * before delegating. onReceive keeps the context because onChangeStatus needs it to start services
 * and to query the provider.
 */
package com.lanvilor.music;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.lanvilor.music.sdk.SdkApi;
import com.lanvilor.provider.MediaStore;
import com.lanvilor.sdk.exceptions.ForbiddenException;
import com.lanvilor.sdk.exceptions.ItemExistsException;
import com.lanvilor.sdk.exceptions.ResourceInTrashException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestIOExceptionWrapper;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadInfo.UploadStatus;
import com.lanvilor.sdk.upload.UploadStatusReceiver;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.pribetro.client.IdConverter;

import java.io.FileNotFoundException;

public class UploadCompleteReceiver extends UploadStatusReceiver {

    /**
     * Error types arrive as class-name strings, so each exception class is kept as its canonical
     * name for the equals checks below.
     */
    private static final String RESOURCE_NOT_FOUND =
            ResourceNotFoundException.class.getCanonicalName();
    private static final String FORBIDDEN =
            ForbiddenException.class.getCanonicalName();
    private static final String RESOURCE_IN_TRASH =
            ResourceInTrashException.class.getCanonicalName();
    private static final String ITEM_EXISTS =
            ItemExistsException.class.getCanonicalName();
    private static final String REST_IO_EXCEPTION =
            RestIOExceptionWrapper.class.getCanonicalName();
    public static final String FILE_NOT_FOUND =
            FileNotFoundException.class.getCanonicalName();

	SdkApi api;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
		super.onReceive(context, intent);
	}

	@Override
	protected void onProgress(UploadInfo uploadInfo) {}

	@Override
	protected void onChangeStatus(UploadInfo uploadInfo) {
		UploadStatus uploadStatus = uploadInfo.getStatus();

		if (uploadStatus == UploadStatus.ERROR) {
			String errorType = uploadInfo.getErrorInfo().getErrorType();
            Log.e("UploadCompleteReceiver", "errorType=" + errorType);
			// A missing local file, a missing, trashed or forbidden remote target, and a duplicate
			// item all cancel the upload. A REST I/O failure refreshes it for another attempt, and
			// any other type is only logged.
			if(FILE_NOT_FOUND.equals(errorType)) {
				api.cancelUpload(uploadInfo.getLocalId());
			} else if (RESOURCE_NOT_FOUND.equals(errorType) || RESOURCE_IN_TRASH.equals(errorType) ||
                    FORBIDDEN.equals(errorType)) {
				api.cancelUpload(uploadInfo.getLocalId());
			} else if (ITEM_EXISTS.equals(errorType)) {
                Log.i("UploadCompleteReceiver", "Upload of duplicated file");
				api.cancelUpload(uploadInfo.getLocalId());
			} else if (REST_IO_EXCEPTION.equals(errorType)) {
				api.refreshUpload(uploadInfo.getLocalId());
			} else {
				Log.e("UploadCompleteReceiver", "Unexpected error: " + uploadInfo.getErrorInfo().getErrorMessage());
			}
		} else if (uploadStatus == UploadStatus.COMPLETED) {

            GoogleAnalyticsUtils.eventAction("File operation", "Upload");

			// After a completed upload, ClientService is started with proc 2. The upload's folder
			// id is then mapped through IdConverter to a remote id and looked up among the
			// playlists.
			context.startService(new Intent(context, ClientService.class)
				.putExtra("proc", 2));

			long playlistRemoteId = IdConverter.fromSourceId(uploadInfo.getFolderId());
			Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.CONTENT_URI,
					new String[] { BaseColumns._ID }, "remote_id=?",
					new String[] { String.valueOf(playlistRemoteId) }, null);
			if (c != null) {
				// Only the first matching playlist is used, and its local _ID goes to
				// ClientService with proc 3. A null cursor skips this step without logging.
				if (c.moveToNext()) {
					long playlistId = c.getLong(0);
					context.startService(new Intent(context, ClientService.class)
							.putExtra("proc", 3)
							.putExtra("id", playlistId));
				} else {
					Log.e("UploadCompleteReceiver", "Cannot find playlist with remoteId=" + playlistRemoteId);
				}

				c.close();
			}
		}
	}
}
