/*
 * Robolectric tests drive the playlist browser through its list, menus and activity results, and
 * run by hand each intent it sends to ClientService so the assertions see what those runs leave
 * behind. Most tests clear the recorded service starts right after setup, so runNextService pops
 * only intents this screen sent, and they pop them in the order asserted. The list fills
 * asynchronously, so row counts are polled with await before rows are read. askToDelete and
 * runNextService are package-level helpers that the track browser and welcome tests also use.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvilor.music.ClientService;
import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.SystemMediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBrowserActivityTest extends LibraryTestBase {

    @Test
    public void opensTheSessionSyncsTheMusicFolderOpensAPlaylistAndOffersTheNewerVersion() {
        // Writes authorized=false into the "ClientService" preference file before the screen
        // exists; from that stored state the test expects exactly the four procs below, in that
        // order.
        app.getSharedPreferences("ClientService", Context.MODE_PRIVATE).edit().putBoolean("authorized", false).commit();
        // Drops service starts recorded before this point, so the first intent popped is the first
        // one this screen sends.
        shadowOf(app).clearStartedServices();
        ActivityController<PlaylistBrowserActivity> controller = Robolectric.buildActivity(PlaylistBrowserActivity.class).setup();
        PlaylistBrowserActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Each intent is run before the next is popped, so a later proc runs against whatever the
        // earlier ones left; a missing or extra intent fails the sequence.
        for (int proc : new int[] {16, 1, 24, 2}) {
            assertEquals(proc, runNextService().getIntExtra("proc", -1));
        }
        // Rows appear only after the services have run and the loader has finished, so the count
        // is polled rather than read once.
        await(() -> list.getCount() == 1);
        // Column 1 of the row's cursor holds the playlist title in these tests.
        assertEquals("Road", ((Cursor) list.getItemAtPosition(0)).getString(1));

        // The view argument is null; the click handler gets only the position and the row id.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackBrowserActivity.class.getName(), open.getComponent().getClassName());
        // The started intent must carry, under "playlist", the same id the base class looks up for
        // "Road".
        assertEquals(playlist("Road"), open.getLongExtra("playlist", -1));
        // back from the playlist, with the remote settings naming version 1.1
        controller.pause().resume();
        // Idling the main looper runs the work posted during resume, so the dialog fragment is
        // committed before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateApplicationDialog"));
    }

    @Test
    public void leadsToSettingsAndUploadsAPickedFolderAsAPlaylist() throws Exception {
        // Files added to this registered store are what the upload picker lists, and media.add
        // returns the id the screens report for the file.
        SystemMediaStore media = SystemMediaStore.register();
        File local = new File(Environment.getExternalStorageDirectory(), "Trip/c.mp3");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), mp3("Third", "Trip", 3));
        long id = media.add(local);
        // Runs proc 2 directly and requires result 0 before the browser is built.
        assertEquals(0, run(2));
        PlaylistBrowserActivity activity = Robolectric.buildActivity(PlaylistBrowserActivity.class).setup().get();
        // Cleared after setup, so the intent popped after the pick is the upload and not one of
        // the screen's start-up services.
        shadowOf(app).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(MusicSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_upload);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadPlaylistActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the exact intent the browser started, and its result code and
        // intent are then handed back through receiveResult, the way the platform returns a
        // result.
        UploadPlaylistActivity picker = Robolectric.buildActivity(UploadPlaylistActivity.class, pick).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.playlist_listview)).performItemClick(0);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The browser forwards the picked ids under "files"; the list must hold only the one id
        // media.add returned.
        assertEquals(Arrays.asList(id), runNextService().getSerializableExtra("files"));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // With the new playlist added the list has two rows, and row 1 must be "Trip".
        await(() -> list.getCount() == 2);
        assertEquals("Trip", ((Cursor) list.getItemAtPosition(1)).getString(1));
    }

    @Test
    public void deletesAPlaylistOnlyOnceConfirmed() {
        assertEquals(0, run(2));
        PlaylistBrowserActivity activity = Robolectric.buildActivity(PlaylistBrowserActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        await(() -> list.getCount() == 1);

        // First pass: the user cancels, and the dialog's result reaches the browser with no data.
        Intent confirm = askToDelete(activity, list, 0);
        Activity dialog = Robolectric.buildActivity(DeleteItemsActivity.class, confirm).setup().get();
        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(activity).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);
        // getNextStartedService returns null when nothing was started, so a cancel must not send
        // any delete.
        assertEquals(null, shadowOf(app).getNextStartedService());

        confirm = askToDelete(activity, list, 0);
        dialog = Robolectric.buildActivity(DeleteItemsActivity.class, confirm).setup().get();
        // Second pass: the same confirmation screen shows the delete title and is confirmed this
        // time.
        assertEquals(app.getString(R.string.delete_confirmation_dialog_title), dialog.getTitle());
        dialog.findViewById(R.id.delete).performClick();
        shadowOf(activity).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);
        long id = playlist("Road");
        // The confirmed delete must be proc 6 carrying the playlist's id under "id"; running it
        // empties the list.
        Intent delete = runNextService();
        assertEquals(6, delete.getIntExtra("proc", -1));
        assertEquals(id, delete.getLongExtra("id", -1));
        await(() -> list.getCount() == 0);
    }

    @Test
    public void afterALogoutTheMainScreenHandsOverToTheWelcomeScreen() {
        ActivityController<PlaylistBrowserActivity> controller = Robolectric.buildActivity(PlaylistBrowserActivity.class).setup();
        // While the screen is paused, run(17) must return -3; the test checks the outcome only
        // when the screen resumes.
        controller.pause();
        assertEquals(-3, run(17));
        controller.resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The resumed screen must start WelcomeActivity and finish itself.
        assertTrue(controller.get().isFinishing());
    }

    /** Long-presses the row and picks Delete; returns the confirmation screen it opens. */
    static Intent askToDelete(Activity activity, ListView list, int position) {
        // Builds the menu info a long press on this row would carry, with a null target view and
        // the row's adapter id.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
                list.getItemIdAtPosition(position));
        // The anonymous item overrides getMenuInfo so that, like the menu item of a long-pressed
        // row, it hands the handler the row info built above.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Picking Delete must start DeleteItemsActivity; the caller then builds that screen from
        // this intent.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteItemsActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    /** Runs the next intent the screen sent to ClientService. */
    static Intent runNextService() {
        // The method is static, so it reaches the application through RuntimeEnvironment and not
        // through the base class's app field; if nothing is queued, intent is null and
        // getComponent throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClientService.class.getName(), intent.getComponent().getClassName());
        // Creates a fresh ClientService and hands it the intent through onStartCommand with flags
        // 0 and start id 1, so the proc runs inside the test.
        Robolectric.buildService(ClientService.class, intent).create().startCommand(0, 1);
        return intent;
    }
}
