package com.lanvilor.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.lanvilor.music.download.MusicDownloadManagerHelper_;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.provider.MediaStore;
import com.pribetro.Account;
import com.pribetro.Preferences;

/**
 * Library and account actions shared by the services and screens. This build holds no playback
 * service: no player is ever bound, so the player calls only keep their callers working.
 */
public class MusicUtils {

    /**
     * What the library asks of a bound player.
     */
    public interface PlaybackService {
        long getAudioId() throws RemoteException;
    }

    public static class ServiceToken {
    }

    /**
     * The bound player; null while none is bound, which in this build is always.
     */
    public static PlaybackService sService = null;

    /**
     * There is no player service to bind, so this returns no token.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
    }

    public static long getCurrentAudioId() {
        if (sService != null) {
            try {
                return sService.getAudioId();
            } catch (RemoteException ex) {
                // no current track
            }
        }
        return -1;
    }

    public static void pause() {
    }

    public static void clearQueue() {
    }

    /**
     * Deletes the tracks; the provider drops them from their playlists.
     */
    public static void deleteTracks(Context context, long[] list) {
        ContentResolver cr = context.getContentResolver();
        for (long id : list) {
            cr.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.CONTENT_URI, id), null, null);
        }
        cr.notifyChange(MediaStore.Audio.Media.CONTENT_URI, null);
        cr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
    }

    public static void clearPlaylist(Context context, int playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri(playlistId), null, null);
    }

    /**
     * Appends the tracks to the end of the playlist, in the given order.
     */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(playlistId);
        Cursor c = cr.query(uri, new String[] {"max(play_order)"}, null, null, null);
        long base = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) + 1 : 0;
        c.close();
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put("audio_id", ids[i]);
            values[i].put("play_order", base + i);
        }
        cr.bulkInsert(uri, values);
    }

    public static void cancelDownloads(Context context) {
        MusicDownloadManagerHelper_.getInstance_(context).stopAllDownloads();
    }

    /**
     * Ends the ClientService session (the next login opens a new one), stops the downloads that
     * belong to the session, empties the library, drops the account and keeps its login as
     * prev_username for the login screen. Calls the server, so it runs off the main thread.
     */
    public static void performlogout(Context context) {
        Context appContext = context.getApplicationContext();
        Preferences prefs = Preferences.getPreferences(appContext);
        Account account = prefs.getAccount();
        appContext.getSharedPreferences("ClientService", Context.MODE_PRIVATE).edit()
                .putBoolean("authorized", false).commit();
        MusicDownloadManagerHelper_.getInstance_(appContext).stopForLogout();
        // The library is the account's: its playlists and tracks go, the next account syncs its own.
        ContentResolver cr = appContext.getContentResolver();
        cr.delete(MediaStore.Audio.Playlists.CONTENT_URI, null, null);
        cr.delete(MediaStore.Audio.Media.CONTENT_URI, null, null);
        cr.notifyChange(MediaStore.Audio.Media.CONTENT_URI, null);
        cr.notifyChange(MediaStore.Audio.Playlists.CONTENT_URI, null);
        prefs.clear();
        SdkApi_.getInstance_(appContext).logout();
        if (account != null) {
            prefs.getSharedPreferences().edit().putString("prev_username", account.getLogin()).commit();
        }
    }
}
