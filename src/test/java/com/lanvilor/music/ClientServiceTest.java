/*
 * Drives ClientService procedures with intents that carry a "proc" number plus ids or names, run
 * through the base class's run helper, then checks both sides: the cloud through the cloud client
 * and the local library through content queries with column. Return codes go 0 on success, -1 when
 * the call fails, and -3 once the account is signed out. Downloads are checked in
 * DownloadManager's own request table, and some tests sign in another user and come back with
 * logIn.
 */
package com.lanvilor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvilor.provider.MediaStore.Audio.Media;
import com.lanvilor.provider.MediaStore.Audio.Playlists;
import com.lanvilor.sdk.client.Options;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.models.Sdk4Folder;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.Account;
import com.pribetro.Preferences;
import com.pribetro.client.IdConverter;

import statserver.StatServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each procedure of ClientService, started by intent as the screens start it, against the API server. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest extends LibraryTestBase {
    /**
     * An intent with no action: "proc" picks the procedure and "id" is a local playlist or track
     * id; callers add extras such as "name" on top.
     */
    private Intent proc(int proc, long id) {
        return new Intent().putExtra("proc", proc).putExtra("id", id);
    }

    /** A track of another user in a public folder (what the public search finds); then signs in again. */
    private String othersPublicTrack() throws Exception {
        // A random address gives each call a new user to register.
        String other = UUID.randomUUID() + "@example.org";
        cloud.users().register(other, "secret1", null, null);
        // Signing in as the new user makes the folder and upload below theirs, not the test
        // account's.
        cloud.auth().token(other, "secret1");
        Sdk4Folder shared = cloud.folders().create(cloud.user().get().getRootFolderId(), "Shared", null);
        // Access changes only the local object until update sends it to the server.
        shared.setAccess("public");
        cloud.folders().update(shared);
        String track = upload(shared.getId(), "a.mp3", secondData).getId();
        logIn();
        return track;
    }

    /** One column (uri, local_uri) of DownloadManager's requests, in the order they were made. */
    private List<String> requests(String column) {
        // Keyed by _id, the TreeMap yields values in ascending request id whatever order the
        // cursor returns rows; e.g. ids 2 then 1 come out as the value of 1, then of 2.
        TreeMap<Long, String> values = new TreeMap<>();
        Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (c.moveToNext()) {
            values.put(c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex(column)));
        }
        // The cursor is closed before returning, after its strings are copied into the list.
        c.close();
        return new ArrayList<>(values.values());
    }

    @Test
    public void syncKeepsTheCloudFoldersAsPlaylists() throws Exception {
        String home = folder(music, "Home");
        upload(home, "h.mp3", new byte[] {2});
        upload(music, "loose.mp3", new byte[] {3});
        // The first sync stores the music folder's converted id as the music root and makes a
        // playlist per folder: Home, Road and Music.
        assertEquals(0, run(2));
        assertEquals(IdConverter.fromSourceId(music), Preferences.getPreferences(app).getMusicRoot());
        assertEquals(Arrays.asList("Home", "Road", "Music"), column(Playlists.CONTENT_URI, "name", null));
        assertEquals(0, run(proc(3, playlist("Home"))));
        List<String> ids = column(Playlists.CONTENT_URI, "_id", null);

        // A second sync must keep the same playlist row ids rather than delete and insert the rows
        // again.
        assertEquals(0, run(2));
        assertEquals(ids, column(Playlists.CONTENT_URI, "_id", null));

        cloud.folders().delete(home);
        // Once Home is gone in the cloud, the next sync drops its playlist and no media rows
        // remain.
        assertEquals(0, run(2));
        assertEquals(Arrays.asList("Road", "Music"), column(Playlists.CONTENT_URI, "name", null));
        assertEquals(Collections.emptyList(), column(Media.CONTENT_URI, "name", null));
    }

    @Test
    public void syncCreatesTheMusicFolderWhenTheCloudHasNone() throws Exception {
        cloud.folders().delete(music);
        // With the music folder deleted, sync creates a new one named Music; the stored root
        // converts back through IdConverter to that folder's cloud id.
        assertEquals(0, run(2));
        long created = Preferences.getPreferences(app).getMusicRoot();
        assertEquals("Music", cloud.folders().get(IdConverter.toSourceId(created)).getName());
    }

    @Test
    public void playlistSyncTakesTheTracksInAlbumOrderAndDropsTheOnesGone() throws Exception {
        // Members come back First then Second, both in album Trip.
        long id = syncedRoad();
        Uri members = Playlists.Members.getContentUri(id);
        assertEquals(Arrays.asList("First", "Second"), column(members, "title", null));
        assertEquals(Arrays.asList("Trip", "Trip"), column(members, "album", null));
        List<String> tracks = column(members, "audio_meta._id", null);

        // Running proc 21 on an unchanged playlist keeps the same audio_meta ids.
        assertEquals(0, run(proc(21, id)));
        assertEquals(tracks, column(members, "audio_meta._id", null));

        // After the cloud file of Second is deleted, proc 21 drops it from both the members and
        // the media table, leaving only b.mp3, titled First.
        cloud.files().delete(second.getId());
        assertEquals(0, run(proc(21, id)));
        assertEquals(Arrays.asList("First"), column(members, "title", null));
        assertEquals(Arrays.asList("b.mp3"), column(Media.CONTENT_URI, "name", null));
    }

    @Test
    public void playlistSyncKeepsTheAlbumInTrackOrderBesideAnUntaggedTrack() throws Exception {
        upload(road, "c.mp3", mp3("Alpha", "Trip", 3));
        // beta.mp3 holds a single byte and so no tags; the three Trip tracks must lead as First,
        // Second, Alpha, and the untagged one only raises the count to 4.
        upload(road, "beta.mp3", new byte[] {4});
        List<String> titles = column(Playlists.Members.getContentUri(syncedRoad()), "title", null);
        assertEquals(Arrays.asList("First", "Second", "Alpha"), titles.subList(0, 3));
        assertEquals(4, titles.size());
    }

    @Test
    public void playlistDownloadEnqueuesTheTracksNotOnDisk() {
        long id = syncedRoad();
        assertEquals(0, run(proc(4, id)));
        // Waits until both media rows report status 192; the requests target downloads()/Road,
        // b.mp3 before a.mp3, in the same order as the stored _data paths.
        await(() -> column(Media.CONTENT_URI, "download_status", "download_status = 192").size() == 2);
        String dir = downloads() + "/Road";
        assertEquals(Arrays.asList("file://" + dir + "/b.mp3", "file://" + dir + "/a.mp3"), requests("local_uri"));
        assertTrue(requests("uri").get(0).contains("/download/"));
        assertEquals(Arrays.asList(dir + "/b.mp3", dir + "/a.mp3"), column(Media.CONTENT_URI, "_data", null));
    }

    @Test
    public void trackDownloadEnqueuesThatTrack() {
        syncedRoad();
        // proc 5 with one track id makes a single request, for a.mp3 only.
        assertEquals(0, run(proc(5, track("a.mp3"))));
        await(() -> requests("local_uri").size() == 1);
        assertEquals(Arrays.asList("file://" + downloads() + "/Road/a.mp3"), requests("local_uri"));
    }

    @Test
    public void downloadIntentsEnqueueTheFileAndRecordItsStatus() {
        syncedRoad();
        String dir = downloads() + "/Road";
        // DOWNLOAD takes a local file id from IdConverter.fromSourceId with a title and target
        // folder, and records status "192" on the media row named by the title.
        assertEquals(0, run(new Intent("com.pribetro.syncclientservice.DOWNLOAD").putExtra("title", "a.mp3")
                .putExtra("file", IdConverter.fromSourceId(second.getId())).putExtra("folderLocalPath", dir)));
        await(() -> column(Media.CONTENT_URI, "download_status", "name = 'a.mp3'").equals(Arrays.asList("192")));
        String url = "https://api." + Options.getBaseDomain() + "/v1_1/files/" + first.getId() + "/download";
        // DOWNLOAD_FROM_URL takes the url as given and saves it under the passed title c.mp3; the
        // request's stored uri ends with /b.mp3, the name of the file first.
        assertEquals(0, run(new Intent("com.pribetro.syncclientservice.DOWNLOAD_FROM_URL").putExtra("title", "c.mp3")
                .putExtra("url", url).putExtra("folderLocalPath", dir)));
        await(() -> requests("uri").size() == 2);
        assertEquals(Arrays.asList("file://" + dir + "/a.mp3", "file://" + dir + "/c.mp3"), requests("local_uri"));
        assertTrue(requests("uri").get(1).endsWith("/b.mp3"));
    }

    @Test
    public void deletingAPlaylistDeletesItInTheCloudAndHere() throws Exception {
        long id = syncedRoad();
        File dir = new File(downloads(), "Road");
        dir.mkdirs();
        // proc 6 removes the cloud folder, the Road playlist with its members, and the local
        // folder made just before.
        assertEquals(0, run(proc(6, id)));
        assertThrows(ResourceNotFoundException.class, () -> cloud.folders().get(road));
        assertEquals(Collections.emptyList(), column(Playlists.CONTENT_URI, "name", "name = 'Road'"));
        assertEquals(Collections.emptyList(), column(Playlists.Members.getContentUri(id), "title", null));
        assertFalse(dir.exists());
    }

    @Test
    public void deletingATrackDeletesItInTheCloudAndHere() throws Exception {
        // The file is written before the sync so a local copy exists for proc 7 to delete along
        // with the cloud file and the member row.
        File file = new File(downloads(), "Road/a.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), secondData);
        long id = syncedRoad();
        assertEquals(0, run(proc(7, track("a.mp3"))));
        assertThrows(ResourceNotFoundException.class, () -> cloud.files().get(second.getId()));
        assertEquals(Arrays.asList("First"), column(Playlists.Members.getContentUri(id), "title", null));
        assertFalse(file.exists());
    }

    @Test
    public void renamingAPlaylistRenamesTheFolderUnlessTheNameIsTaken() throws Exception {
        // Home exists so that its name is taken: renaming Road's playlist to Home returns -1 and
        // the cloud name stays Trip.
        folder(music, "Home");
        assertEquals(0, run(2));
        long id = playlist("Road");
        assertEquals(0, run(proc(8, id).putExtra("name", "Trip")));
        assertEquals("Trip", cloud.folders().get(road).getName());
        assertEquals(Arrays.asList("Trip"), column(Playlists.CONTENT_URI, "name", "_id = " + id));
        assertEquals(-1, run(proc(8, id).putExtra("name", "Home")));
        assertEquals("Trip", cloud.folders().get(road).getName());
    }

    @Test
    public void renamingATrackRenamesTheFile() throws Exception {
        syncedRoad();
        // proc 9 renames the cloud file and the media row; the names then read b.mp3, z.mp3.
        assertEquals(0, run(proc(9, track("a.mp3")).putExtra("name", "z.mp3")));
        assertEquals("z.mp3", cloud.files().get(second.getId()).getName());
        assertEquals(Arrays.asList("b.mp3", "z.mp3"), column(Media.CONTENT_URI, "name", null));
    }

    @Test
    public void addingATrackToAPlaylistCopiesIt() throws Exception {
        String home = folder(music, "Home");
        syncedRoad();
        long homeId = playlist("Home");
        // proc 10 takes playlist_id and track_id instead of id; the copy lands in Home's folder
        // and the Home playlist gains Second.
        assertEquals(0, run(new Intent().putExtra("proc", 10).putExtra("playlist_id", homeId)
                .putExtra("track_id", track("a.mp3"))));
        assertEquals("a.mp3", cloud.folders().getFiles(home, 0, 10, null)[0].getName());
        assertEquals(Arrays.asList("Second"), column(Playlists.Members.getContentUri(homeId), "title", null));
    }

    @Test
    public void addingAFoundTrackToAPlaylistCopiesIt() throws Exception {
        String track = othersPublicTrack();
        String home = folder(music, "Home");
        assertEquals(0, run(2));
        long homeId = playlist("Home");
        // proc 11 takes the track's cloud id as track_source_id, for a track that exists only in
        // the other user's public folder.
        assertEquals(0, run(new Intent().putExtra("proc", 11).putExtra("playlist_id", homeId)
                .putExtra("track_source_id", track)));
        assertEquals("a.mp3", cloud.folders().getFiles(home, 0, 10, null)[0].getName());
        assertEquals(Arrays.asList("Second"), column(Playlists.Members.getContentUri(homeId), "title", null));
    }

    @Test
    public void addingATrackToANewPlaylistCreatesTheFolder() throws Exception {
        syncedRoad();
        // proc 12 names a playlist that does not exist yet; the new folder is read back as the
        // first child of music.
        assertEquals(0, run(new Intent().putExtra("proc", 12).putExtra("playlist", "New")
                .putExtra("track_id", track("a.mp3"))));
        String created = cloud.folders().getChildren(music, 0, 10, null)[0].getId();
        assertEquals("a.mp3", cloud.folders().getFiles(created, 0, 10, null)[0].getName());
        assertEquals(Arrays.asList("Second"), column(Playlists.Members.getContentUri(playlist("New")), "title", null));
    }

    @Test
    public void addingAFoundTrackToANewPlaylistCreatesTheFolder() throws Exception {
        String track = othersPublicTrack();
        assertEquals(0, run(2));
        // proc 13 is the found-track form of proc 12, with a cloud id instead of a local one.
        assertEquals(0, run(new Intent().putExtra("proc", 13).putExtra("playlist", "New")
                .putExtra("track_source_id", track)));
        String created = cloud.folders().getChildren(music, 0, 10, null)[0].getId();
        assertEquals("a.mp3", cloud.folders().getFiles(created, 0, 10, null)[0].getName());
        assertEquals(Arrays.asList("Second"), column(Playlists.Members.getContentUri(playlist("New")), "title", null));
    }

    @Test
    public void passwordChangeKeepsTheAccountSignedIn() throws Exception {
        String token = Preferences.getPreferences(app).getAccount().getAuthToken();
        // After proc 15 the stored token differs, the old password is refused, and the new one
        // signs in; that last call throws if it fails.
        assertEquals(0, run(new Intent().putExtra("proc", 15).putExtra("old_password", "secret1").putExtra("password", "secret2")));
        assertFalse(token.equals(Preferences.getPreferences(app).getAccount().getAuthToken()));
        assertThrows(AuthenticationException.class, () -> cloud.auth().token(email, "secret1"));
        cloud.auth().token(email, "secret2");
    }

    @Test
    public void logoutEndsTheSessionAndEmptiesTheLibraryUntilTheNextLogin() throws Exception {
        assertEquals(0, run(2));
        // Logout returns -3, empties playlists and media, removes the account and keeps the login
        // as prev_username; after it, run(0) also gives -3 until logIn.
        assertEquals(-3, run(17));
        assertEquals(Collections.emptyList(), column(Playlists.CONTENT_URI, "name", null));
        assertEquals(Collections.emptyList(), column(Media.CONTENT_URI, "title", null));
        assertNull(Preferences.getPreferences(app).getAccount());
        assertEquals(email, PreferenceManager.getDefaultSharedPreferences(app).getString("prev_username", null));
        assertEquals(-3, run(0));

        logIn();
        assertEquals(0, run(2));
    }

    @Test
    public void failingCallGivesMinusOneAndRejectedTokenLogsOut() throws Exception {
        assertEquals(0, run(2));
        cloud.folders().delete(road);
        // A rename whose folder was deleted in the cloud gives -1 but leaves the account signed
        // in.
        assertEquals(-1, run(proc(8, playlist("Road")).putExtra("name", "Trip")));

        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.getAccount();
        // The stale token goes into both the saved account and the SDK's AUTH_TOKEN key; the sync
        // then gives -3 and the account is removed.
        account.setAuthToken("stale");
        account.save(prefs);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.lanvilor.sdk.AUTH_TOKEN", "stale").commit();
        assertEquals(-3, run(2));
        assertNull(prefs.getAccount());
    }

    @Test
    public void remoteConfigStoresTheSettingsAndSaysSo() {
        // An array lets the anonymous receiver set the flag that the test reads after the
        // broadcast.
        boolean[] loaded = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        }, new IntentFilter("ACTION_CONFIG_LOADED"));
        assertEquals(0, run(new Intent("com.pribetro.syncclientservice.REMOTE_CONFIG")));
        // The local broadcast is delivered on the main looper, so the looper is idled before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        assertEquals("{login=true;resume=false;download_search=false}", new Properties_(app).interstitialsFlows().get());
    }

    @Test
    public void installIsReportedOnce() throws Exception {
        StatServer.queries().clear();
        // Two runs of proc 1 must leave exactly one query: install=true, build made of app_id and
        // versionName, langdesk=en; the version is also stored as prev_version.
        assertEquals(0, run(1));
        assertEquals(0, run(1));
        assertEquals(Arrays.asList("install=true&build=" + app.getString(R.string.app_id) + Account.getVersionNumber(app)
                + "&langdesk=en"), StatServer.queries());
        assertEquals(Account.getVersionNumber(app), PreferenceManager.getDefaultSharedPreferences(app).getString("prev_version", null));
    }
}
