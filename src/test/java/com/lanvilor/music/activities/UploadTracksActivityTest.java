/*
 * Walks the storage browser in one test: it opens the Trip folder, selects c.mp3 in selection
 * mode, and uploads from the action mode menu. It then runs the result as proc 23 into the Road
 * playlist. The screen's list loads asynchronously, so each step polls the row count before
 * clicking.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.SystemMediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** MP3 files chosen on the storage browser are uploaded into a playlist (proc 23). */
@RunWith(RobolectricTestRunner.class)
public class UploadTracksActivityTest extends LibraryTestBase {

    @Test
    public void chosenTracksAreUploadedIntoThePlaylist() throws Exception {
        // The storage state is set to mounted before the browser starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemMediaStore media = SystemMediaStore.register();
        File trip = new File(Environment.getExternalStorageDirectory(), "Trip");
        trip.mkdirs();
        File c = new File(trip, "c.mp3");
        Files.write(c.toPath(), mp3("Third", "Trip", 3));
        // d.mp3 is written but never added to the media store, so although the folder shows two
        // files, the result may hold only c.mp3's id.
        Files.write(new File(trip, "d.mp3").toPath(), mp3("Fourth", "Trip", 4));
        long id = media.add(c);
        long roadId = syncedRoad();

        UploadTracksActivity activity = Robolectric.buildActivity(UploadTracksActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The first level shows one entry, the Trip folder; clicking it opens a level with two
        // files.
        await(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        await(() -> list.getCount() == 2);
        // populateItems creates the row views, so the click on row 0 reaches a laid-out child.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The action mode is reached by reading the private field mSelectionMode through
        // reflection, so renaming that field breaks this test.
        Field mode = UploadTracksActivity.class.getDeclaredField("mSelectionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(activity)).getMenu().performIdentifierAction(R.id.menu_upload, 0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries only the id of c.mp3 under the FILE_LIST key.
        assertEquals(Arrays.asList(id), result.getSerializableExtra("com.lanvilor.music.intent.extra.FILE_LIST"));

        // the playlist screen hands the choice to proc 23 with its playlist
        assertEquals(0, run(new Intent(result).putExtra("proc", 23).putExtra("title", String.valueOf(roadId))));
        await(() -> cloudFiles(road).contains("c.mp3"));
    }
}
