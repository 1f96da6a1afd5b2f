package com.lanvilor.music.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * The music database: tracks, playlists and their members, served by
 * com.lanvilor.provider.MediaProvider. A track row also carries the state of its download
 * (download_status, download_id).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, "music.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        db.execSQL("CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER,"
                + " name TEXT, title TEXT, _data TEXT, download_link TEXT, album TEXT, artist TEXT, genre TEXT,"
                + " bit_rate INTEGER, duration INTEGER, duration_precise REAL, sample_rate INTEGER, track INTEGER,"
                + " year INTEGER, download_status INTEGER, download_id INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE audio_playlists_map (audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
        // A deleted track leaves every playlist it was in.
        db.execSQL("CREATE TRIGGER audio_meta_cleanup DELETE ON audio_meta"
                + " BEGIN DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
