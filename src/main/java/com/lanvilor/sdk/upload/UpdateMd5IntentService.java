/*
 * Computes the MD5 of an upload's local file on a background handler thread and stores it in that
 * upload's database record. Callers pass only the record's local id in the intent. The service
 * reads the record, hashes its file, then writes back just the MD5 field through a lazily created
 * provider.
 */
package com.lanvilor.sdk.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvilor.sdk.client.MD5Utils;

import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdateMd5IntentService extends IntentService {

    private UploadProvider mUploadProvider = null;

    public UpdateMd5IntentService() {
        super("UpdateMd5IntentService");
    }

    public static void update(Context context, UploadInfo uploadInfo) {
        Intent intent = getIntent(context, uploadInfo);
        context.startService(intent);
    }

    public static Intent getIntent(Context context, UploadInfo uploadInfo) {
        return new Intent(context, UpdateMd5IntentService.class)
                .putExtra("id", uploadInfo.getLocalId());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields -1, so intents without an id are ignored.
        long id = intent.getLongExtra("id", -1);
        if (id >= 0) {
            final UploadInfo persistent = getUploadProvider().query(id);
            if (persistent != null) {
                final String md5;
                try {
                    md5 = MD5Utils.getFileMD5(persistent.getLocalFileName());
                    // A null digest leaves the record untouched, as an IOException does below.
                    if (md5 == null) {
                        return;
                    }

                } catch (IOException e) {
                    Log.e("UpdateMd5IntentService", "Cannot calculate md5", e);
                    return;
                }

                // Queried again after hashing, which can take long on large files, so a record
                // removed meanwhile is skipped and the write starts from its current state.
                final UploadInfo uploadInfo = getUploadProvider().query(id);
                if (uploadInfo != null) {
                    uploadInfo.setLocalMD5(md5);
                    getUploadProvider().updateField(uploadInfo, UploadProvider.Field.MD5);
                }
            }
        }
    }

    /**
     * Created on first use via UploadDBHelper.getInstance and kept in the field for later calls.
     */
    public UploadProvider getUploadProvider() {
        if (mUploadProvider == null) {
            mUploadProvider = UploadDBHelper.getInstance(this);
        }
        return mUploadProvider;
    }

}
