/*
 * Tests the folder picker for playlist uploads: each shown folder of the registered media store
 * can be picked, and the picker finishes with the folder's title, path and media ids as its
 * result. Before each test a.mp3 is written under Albums/Trip but not added to the store, so each
 * test decides whether the picker sees it. Several tests then feed the result to proc 18 with
 * run() and check the cloud music folder, including the case where a folder shares its name with
 * an existing playlist and the service asks before uploading.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.SystemMediaStore;
import com.lanvilor.sdk.models.Sdk4Folder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** A local folder picked on the upload screen becomes a playlist whose tracks are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadPlaylistActivityTest extends LibraryTestBase {
    /**
     * Shared by the setup and the tests: the registered store and the written but unregistered
     * file.
     */
    private SystemMediaStore media;
    private File trip;

    @Before
    public void localFolder() throws Exception {
        media = SystemMediaStore.register();
        // The file lies two levels below the storage root, so the tests can check that the
        // playlist is named after its own folder, "Trip", and not after "Albums".
        trip = new File(Environment.getExternalStorageDirectory(), "Albums/Trip/a.mp3");
        trip.getParentFile().mkdirs();
        Files.write(trip.toPath(), mp3("A", "Trip", 1));
    }

    /** Picks the first folder listed and returns the screen's result. */
    private Intent pick(UploadPlaylistActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.playlist_listview);
        // A click on row 0 must finish the picker, and the result intent it set is returned.
        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void pickedFolderBecomesAPlaylistAndItsTracksAreUploaded() throws Exception {
        long id = media.add(trip);
        Intent result = pick(Robolectric.buildActivity(UploadPlaylistActivity.class).setup().get());
        // The title is the name of the file's own folder, and "files" holds the single id
        // media.add returned.
        assertEquals("Trip", result.getStringExtra("title"));
        assertEquals(Arrays.asList(id), result.getSerializableExtra("files"));

        // the main screen, which synced the music folder, hands the choice to proc 18
        assertEquals(0, run(2));
        // A copy of the picker's result, with its title and files extras, is run as proc 18 and
        // must return 0.
        assertEquals(0, run(new Intent(result).putExtra("proc", 18)));
        // Child 1 of the music folder's first ten children must be the new Trip folder.
        Sdk4Folder folder = cloud.folders().getChildren(music, 0, 10, null)[1];
        assertEquals("Trip", folder.getName());
        await(() -> cloudFiles(folder.getId()).contains("a.mp3"));
    }

    @Test
    public void folderOutsideTheStorageRootIsPickedWithItsTracks() throws Exception {
        // The folder lies under a temporary directory outside external storage, yet the picker
        // still lists it from its media store entry.
        File live = new File(Files.createTempDirectory("mount").toFile(), "Live/c.mp3");
        live.getParentFile().mkdirs();
        // A one-byte file is enough here: the picker lists it from the media store and never plays
        // it.
        Files.write(live.toPath(), new byte[] {1});
        long id = media.add(live);
        Intent result = pick(Robolectric.buildActivity(UploadPlaylistActivity.class).setup().get());
        // The result's data string equals the parent directory's plain path.
        assertEquals(live.getParent(), result.getData().toString());
        assertEquals(Arrays.asList(id), result.getSerializableExtra("files"));
    }

    @Test
    public void folderNamedAsAnExistingPlaylistAsksFirst() throws Exception {
        // A folder named Road clashes with the playlist that run(2) is required to complete
        // beforehand.
        File local = new File(Environment.getExternalStorageDirectory(), "Road/c.mp3");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[] {1});
        long id = media.add(local);
        Intent result = pick(Robolectric.buildActivity(UploadPlaylistActivity.class).setup().get());

        assertEquals(0, run(2));
        assertEquals(0, run(new Intent(result).putExtra("proc", 18)));
        // Instead of uploading, proc 18 starts ServiceDialogActivity with the clashing name and
        // the picked ids.
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceDialogActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("Road", question.getStringExtra("playlistName"));
        assertEquals(Arrays.asList(id), question.getSerializableExtra("files"));
        // nothing is uploaded before the answer
        assertEquals(3, cloud.folders().getFiles(road, 0, 10, null).length);
        // Building the question screen shows an AlertDialog; pressing its positive button lets the
        // upload go on into road.
        Robolectric.buildActivity(ServiceDialogActivity.class, question).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> cloudFiles(road).contains("c.mp3"));
    }

    @Test
    public void rescanListsTheFoldersTheMediaScannerFinds() throws Exception {
        UploadPlaylistActivity activity = Robolectric.buildActivity(UploadPlaylistActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.playlist_listview);
        // The file was written but not added to the store, so the list starts empty.
        assertEquals(0, list.getCount());

        // The scan menu item must hand the file's absolute path to the media scanner connection,
        // which is polled.
        shadowOf(activity).clickMenuItem(R.id.scan_media);
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(trip.getAbsolutePath()));
        // the media scanner adds the file and reports back
        media.add(trip);
        // The test looks up the fragment tagged "scan" and calls its onScanCompleted itself, then
        // idles the main looper so the refresh that follows runs before the list is read.
        ScanFragment scan = (ScanFragment) activity.getSupportFragmentManager().findFragmentByTag("scan");
        scan.onScanCompleted(trip.getAbsolutePath(), Uri.parse("content://media/external/audio/media/1"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the rescan the Trip folder is listed and can be picked.
        assertEquals("Trip", pick(activity).getStringExtra("title"));
    }
}
