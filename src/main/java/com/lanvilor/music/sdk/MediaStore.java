/*
 * Resolves content URIs to MediaInfo values holding the store id and file path, by querying a
 * ContentResolver for the data, date-added and id columns. context must be set and
 * initContentResolver called before any query; MediaStore_ does both in its constructor.
 */
package com.lanvilor.music.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.sdk.wrapper.Api.MediaInfo;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MediaStore {

    protected Context context;
    private ContentResolver contentResolver;

    /**
     * DATE_ADDED is requested, but no method here reads it.
     */
    private static final String[] projection = {
            android.provider.MediaStore.MediaColumns.DATA, android.provider.MediaStore.MediaColumns.DATE_ADDED, android.provider.MediaStore.MediaColumns._ID };

    protected void initContentResolver() {
        contentResolver = context.getContentResolver();
    }

    /**
     * Returns null when the query gives no cursor or no rows, and reads only the first row. The
     * finally block closes the cursor even if a column lookup throws.
     */
    public MediaInfo getMediaInfo(Uri contentUri) {
        MediaInfo result = null;
        Cursor c = contentResolver.query(contentUri, projection, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    final int DATA_IDX = c.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns.DATA);
                    final int ID_IDX = c.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns._ID);

                    int mediaStoreId = c.getInt(ID_IDX);
                    String path = c.getString(DATA_IDX);

                    result = new MediaInfo(mediaStoreId, path);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * URIs without a row are skipped, so the result keeps the input order but can be shorter. An
     * empty list gives an empty result.
     */
    public Collection<MediaInfo> getMediaInfos(List<Uri> contentUris) {
        List<MediaInfo> mediaInfos = new LinkedList<MediaInfo>();
        for (Uri uri : contentUris) {
            MediaInfo mediaInfo = getMediaInfo(uri);
            if (mediaInfo != null) {
                mediaInfos.add(mediaInfo);
            }
        }
        return mediaInfos;
    }
}
