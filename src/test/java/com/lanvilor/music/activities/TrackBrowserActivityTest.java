/*
 * Tests the track list of one playlist. Opening the screen is expected to send proc 3, which fills
 * the list. The download menu sends proc 4 with the playlist id, the row download sends proc 5
 * with a track id, a confirmed delete runs proc 7, and uploading tracks picked on
 * UploadTracksActivity runs proc 23. The download intents are only inspected, while the others are
 * run through runNextService so the list and the cloud folder change.
 */
package com.lanvilor.music.activities;

import static com.lanvilor.music.activities.PlaylistBrowserActivityTest.askToDelete;
import static com.lanvilor.music.activities.PlaylistBrowserActivityTest.runNextService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.SystemMediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TrackBrowserActivityTest extends LibraryTestBase {

    @Test
    public void listsThePlaylistsTracksAndLeadsToDownloadAndDelete() {
        assertEquals(0, run(2));
        // The id is looked up after run(2), which the test requires to return 0 first.
        long id = playlist("Road");
        shadowOf(app).clearStartedServices();
        TrackBrowserActivity activity = Robolectric.buildActivity(TrackBrowserActivity.class,
                TrackBrowserActivity.getOpenPlaylistIntent(app, id)).setup().get();
        assertEquals("Road", activity.getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The single intent run here is expected to be proc 3, after which the list is polled for
        // its two tracks.
        assertEquals(3, runNextService().getIntExtra("proc", -1));
        await(() -> list.getCount() == 2);
        assertEquals("First", ((Cursor) list.getItemAtPosition(0)).getString(1));

        shadowOf(activity).clickMenuItem(R.id.menu_download);
        // The whole-playlist download is read from the started services but not run.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(4, download.getIntExtra("proc", -1));
        assertEquals(id, download.getLongExtra("id", -1));

        // Menu info for row 1, built the same way askToDelete builds it, so the handler downloads
        // only that row.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 1, list.getItemIdAtPosition(1));
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_download) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        download = shadowOf(app).getNextStartedService();
        assertEquals(5, download.getIntExtra("proc", -1));
        // Row 1 must be the track the base class knows as a.mp3, sent as proc 5 with its id.
        assertEquals(track("a.mp3"), download.getLongExtra("id", -1));

        Intent confirm = askToDelete(activity, list, 1);
        Activity dialog = Robolectric.buildActivity(DeleteItemsActivity.class, confirm).setup().get();
        dialog.findViewById(R.id.delete).performClick();
        shadowOf(activity).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);
        // The confirmed delete of row 1 runs as proc 7; the list drops to one row and "First"
        // stays, which shows the delete removed row 1 and not row 0.
        assertEquals(7, runNextService().getIntExtra("proc", -1));
        await(() -> list.getCount() == 1);
        assertEquals("First", ((Cursor) list.getItemAtPosition(0)).getString(1));
    }

    @Test
    public void uploadsTheChosenTracksIntoThePlaylist() throws Exception {
        SystemMediaStore media = SystemMediaStore.register();
        File local = new File(Environment.getExternalStorageDirectory(), "Trip/c.mp3");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), mp3("Third", "Trip", 3));
        long id = media.add(local);
        TrackBrowserActivity activity = Robolectric.buildActivity(TrackBrowserActivity.class,
                TrackBrowserActivity.getOpenPlaylistIntent(app, syncedRoad())).setup().get();
        // Cleared after setup, so the start-up intent is discarded and the next service popped is
        // the upload.
        shadowOf(app).clearStartedServices();

        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadTracksActivity.class.getName(), choose.getComponent().getClassName());
        // what the chooser returns for the chosen c.mp3
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent()
                .putExtra("com.lanvilor.music.intent.extra.FILE_LIST", new ArrayList<>(Arrays.asList(id))));
        // The upload must be proc 23; running it puts c.mp3 into the cloud folder road, which is
        // polled.
        assertEquals(23, runNextService().getIntExtra("proc", -1));
        await(() -> cloudFiles(road).contains("c.mp3"));
    }
}
