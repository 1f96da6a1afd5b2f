package com.lanvilor.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * Test fixture: the system media store (authority "media"), which Robolectric does not provide.
 * It holds the audio rows (_id, _data, mime_type, date_added) that the upload pickers list and the
 * upload of media-store content reads; a test adds files as the media scanner would.
 */
public class SystemMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static SystemMediaStore register() {
        return Robolectric.setupContentProvider(SystemMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Records an mp3 file as scanned and returns its media id. */
    public long add(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "audio/mpeg");
        values.put("date_added", file.lastModified() / 1000);
        return db.insert("audio", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, date_added INTEGER)");
        return true;
    }

    /** external/audio/media, or external/audio/media/<id> for one row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = " + last);
        }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
