/*
 * Every request first turns its URI into a match code. Three arrays indexed by that code give the
 * table a query reads, the table a write changes, and the id condition the URI adds. Query, update
 * and delete put that id condition ahead of the caller's selection, and the id ahead of the
 * caller's arguments. A track's playlists can only be read, since writeTable rejects them, and
 * member inserts take their playlist_id from the URI.
 */
package com.lanvilor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.lanvilor.music.data.DatabaseHelper;

/**
 * Serves the MediaStore contract from the music database. Selections are passed to SQLite as
 * given, so callers may name the tables (audio_meta, audio_playlists, audio_playlists_map).
 */
public class MediaProvider extends ContentProvider {

    /**
     * Match codes double as indexes into QUERY_TABLES, WRITE_TABLES and ID_WHERE, whose slot 0 is
     * unused; adding a URI means growing all three arrays in step.
     */
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int MEDIA_PLAYLISTS = 3;
    private static final int PLAYLISTS = 4;
    private static final int PLAYLISTS_ID = 5;
    private static final int MEMBERS = 6;

    /**
     * Indexed by match: what a query reads. Members come with their tracks' columns, a track's
     * playlists with the map's.
     */
    private static final String[] QUERY_TABLES = {null, "audio_meta", "audio_meta",
            "audio_playlists JOIN audio_playlists_map ON audio_playlists._id = playlist_id",
            "audio_playlists", "audio_playlists", "audio_playlists_map JOIN audio_meta ON audio_meta._id = audio_id"};
    /**
     * Indexed by match: what insert, update and delete change.
     */
    private static final String[] WRITE_TABLES = {null, "audio_meta", "audio_meta", null,
            "audio_playlists", "audio_playlists", "audio_playlists_map"};
    /**
     * Indexed by match: the rows that the id in the URI selects.
     */
    private static final String[] ID_WHERE = {null, null, "_id = ?", "audio_id = ?", null, "_id = ?", "playlist_id = ?"};

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // # matches only digits, so audio/media/abc is unknown and makes match throw.
        sMatcher.addURI(MediaStore.AUTHORITY, "audio/media", MEDIA);
        sMatcher.addURI(MediaStore.AUTHORITY, "audio/media/#", MEDIA_ID);
        sMatcher.addURI(MediaStore.AUTHORITY, "audio/media/#/playlists", MEDIA_PLAYLISTS);
        sMatcher.addURI(MediaStore.AUTHORITY, "audio/playlists", PLAYLISTS);
        sMatcher.addURI(MediaStore.AUTHORITY, "audio/playlists/#", PLAYLISTS_ID);
        sMatcher.addURI(MediaStore.AUTHORITY, "audio/playlists/#/members", MEMBERS);
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        // The database is opened on the first getReadableDatabase or getWritableDatabase call, not
        // here.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        // Throwing here keeps NO_MATCH (-1) from being used as an array index.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String where(int match, String selection) {
        // With selection title = ? on a track id URI, the result is (_id = ?) AND (title = ?); an
        // empty selection leaves just the id clause.
        return ID_WHERE[match] == null ? selection : DatabaseUtils.concatenateWhere(ID_WHERE[match], selection);
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        if (ID_WHERE[match] == null) {
            return selectionArgs;
        }
        // In every id URI the id is the third segment: audio/media/5/playlists splits into audio,
        // media, 5, playlists, giving 5.
        String[] id = {uri.getPathSegments().get(2)};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private static String writeTable(int match, Uri uri) {
        if (WRITE_TABLES[match] == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return WRITE_TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // Members come in play_order unless the caller names an order.
        if (sortOrder == null && match == MEMBERS) {
            sortOrder = "play_order";
        }
        Cursor c = mHelper.getReadableDatabase().query(QUERY_TABLES[match], projection, where(match, selection),
                whereArgs(match, uri, selectionArgs), null, null, sortOrder);
        // Observers of the cursor are told when a change is notified on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        String table = writeTable(match, uri);
        if (match == MEMBERS) {
            // The copy leaves the caller's values untouched, and the URI's playlist id overrides
            // any playlist_id they held.
            values = new ContentValues(values);
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(2)));
        }
        // insertOrThrow raises an SQLException on failure instead of returning -1.
        long rowId = mHelper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return mHelper.getWritableDatabase().update(writeTable(match, uri), values, where(match, selection),
                whereArgs(match, uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        // Deleting tracks fires the audio_meta_cleanup trigger, which also removes their playlist
        // memberships.
        return mHelper.getWritableDatabase().delete(writeTable(match, uri), where(match, selection),
                whereArgs(match, uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
