/*
 * Connects the shared download machinery to the app's media store. createApi supplies the SDK API,
 * and createDatabaseWorker supplies MediaStoreWorker, which turns the machinery's status, id and
 * path requests into updates and queries on tracks matched by remote_id. A source id becomes that
 * numeric remote_id through IdConverter.fromSourceId, and toSourceId rebuilds it when listing.
 * trackPath reads _data, so both the retry callback and getParentPathByFileSourceId can recover
 * where a track's file lives.
 */
package com.lanvilor.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.provider.MediaStore;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.download.AbstractDownloadManagerHelper;
import com.lanvilor.sdk.wrapper.download.DownloadRetryInfoHolder;
import com.lanvilor.sdk.wrapper.download.FileDownloadInfo;
import com.pribetro.client.IdConverter;

import java.io.File;

/**
 * Downloads tracks through the app's API. The state of a track's download is kept in its row of
 * the media store (download_status, download_id, and _data for where the file goes), found by
 * remote_id. Downloads of files that are no track of the library are not recorded.
 */
public class MusicDownloadManagerHelper extends AbstractDownloadManagerHelper {

    @Override
    protected Api createApi() {
        return SdkApi_.getInstance_(mContext);
    }

    @Override
    protected IDatabaseWorker createDatabaseWorker() {
        return new MediaStoreWorker();
    }

    /**
     * Also has a failed download started again (the retry holder allows three tries).
     */
    @Override
    protected void initFields() {
        super.initFields();
        setDownloadRetryCallback(new DownloadRetryInfoHolder.IDownloadRetryCallback() {
            @Override
            public void onRetry(DownloadRetryInfoHolder.DownloadRetryInfo info) {
                // A retry reuses the file name stored in the track's _data and the destination
                // kept by the retry info; when no track row has this remote_id, the retry is
                // dropped.
                String path = trackPath(mContext, info.getSourceId());
                if (path != null) {
                    startDownloadFile(info.getSourceId(), new File(path).getName(), info.getDestination(), null, null);
                }
            }
        });
    }

    private static String[] remoteIdArgs(String sourceId) {
        // Selection arguments are strings, so the numeric remote_id is bound as its decimal text.
        return new String[] {String.valueOf(IdConverter.fromSourceId(sourceId))};
    }

    private static String trackPath(Context context, String sourceId) {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.CONTENT_URI, new String[] {"_data"},
                "remote_id = ?", remoteIdArgs(sourceId), null);
        // No matching row gives null; if several rows share the remote_id, the first row the
        // provider returns wins.
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path;
    }

    private static class MediaStoreWorker implements IDatabaseWorker {

        private void update(Context context, String sourceId, ContentValues values) {
            context.getContentResolver().update(MediaStore.Audio.Media.CONTENT_URI, values, "remote_id = ?",
                    remoteIdArgs(sourceId));
        }

        @Override
        public void notifyDownloadStatusThroughDatabase(Context context, int newStatus, String sourceID,
                String fileName, String destination, boolean saveInHistory) {
            ContentValues values = new ContentValues();
            values.put("download_status", newStatus);
            // _data is rewritten only when both parts are known: destination /sdcard/Music/Rock
            // and fileName a.mp3 store /sdcard/Music/Rock/a.mp3.
            if (fileName != null && destination != null) {
                values.put("_data", new File(destination, fileName).getPath());
            }
            update(context, sourceID, values);
        }

        @Override
        public FileDownloadInfo[] listDownloadingFiles(Context context) {
            // A non-null download_id marks a track with an enqueued download;
            // saveDmFileIdInDatabase sets it and removeDmFileIdInDatabase clears it.
            Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.CONTENT_URI,
                    new String[] {"download_id", "remote_id", "_data"}, "download_id IS NOT NULL", null, null);
            // The cursor position indexes the array, so each of the count slots is filled once.
            FileDownloadInfo[] infos = new FileDownloadInfo[c.getCount()];
            while (c.moveToNext()) {
                File file = new File(c.getString(2));
                infos[c.getPosition()] = new FileDownloadInfo(c.getLong(0), IdConverter.toSourceId(c.getLong(1)),
                        file.getName(), file.getParent(), null, false);
            }
            c.close();
            return infos;
        }

        @Override
        public void removeDmFileIdInDatabase(Context context, String sourceId) {
            ContentValues values = new ContentValues();
            // putNull stores SQL NULL, which drops the row out of listDownloadingFiles.
            values.putNull("download_id");
            update(context, sourceId, values);
        }

        @Override
        public void saveDmFileIdInDatabase(Context context, long dmFileId, String sourceId) {
            ContentValues values = new ContentValues();
            values.put("download_id", dmFileId);
            update(context, sourceId, values);
        }

        /**
         * Sizes are not kept, so the free-space check lets every download through.
         */
        @Override
        public long getFileSize(Context context, String sourceId) {
            return 0;
        }

        @Override
        public String getParentPathByFileSourceId(Context context, String sourceId) {
            String path = trackPath(context, sourceId);
            // Gives the folder of the stored path, so /sdcard/Music/Rock/a.mp3 yields
            // /sdcard/Music/Rock.
            return path == null ? null : new File(path).getParent();
        }
    }
}
