/*
 * Opens the settings screen for the signed-in user and checks its rows: account summaries, a
 * password change through ClientService request 15, device removal through request 17, choosing a
 * download folder, cancelling transfers, and the link rows. The helpers open the screen and settle
 * the main looper, and tap a preference by locating its row in the root adapter. They also pull
 * only ClientService starts from the started-service queue and run one such request by hand,
 * because a recorded start does not run the service by itself.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvilor.music.ClientService;
import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.core.Controller;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.pribetro.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the screens and services it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MusicSettingsActivityTest extends LibraryTestBase {

    private MusicSettingsActivity open() {
        MusicSettingsActivity activity = Robolectric.buildActivity(MusicSettingsActivity.class).setup().get();
        // Idles so that work the screen posts during setup is done before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the preference's row, as the user does. */
    private void click(MusicSettingsActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Locating the row index in the root adapter lets the tap go through the list, as a user's
        // tap would, instead of calling the preference's handler directly.
        ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                shadowOf(activity.getListView()).performItemClick(i);
                return;
            }
        }
        // A key with no visible row fails with the key as the message.
        throw new AssertionError(key);
    }

    /** The ClientService requests the screen started (other services left out). */
    private List<Intent> clientServiceRequests() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> requests = new ArrayList<>();
        // Drains the started-service queue, so each call sees only starts since the previous call;
        // starts of other services are consumed and dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (ClientService.class.getName().equals(started.getComponent().getClassName())) {
                requests.add(started);
            }
        }
        return requests;
    }

    /** Runs the one ClientService request the screen started, as the system would. */
    private void runRequest(int proc) {
        List<Intent> requests = clientServiceRequests();
        // Exactly one request: a duplicate or a missing start fails here.
        assertEquals(1, requests.size());
        assertEquals(proc, requests.get(0).getIntExtra("proc", -1));
        // Building and starting the service is what actually runs the request.
        Robolectric.buildService(ClientService.class, requests.get(0)).create().startCommand(0, 1);
    }

    /**
     * Collects the EditTexts of a view tree depth-first in child order, so a dialog's fields come
     * back in layout order.
     */
    private static List<EditText> fields(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void settingsShowTheAccountAndChangeThePassword() throws Exception {
        MusicSettingsActivity activity = open();
        // The login summary is the random email registered in signIn.
        assertEquals(email, activity.findPreference("login").getSummary());
        assertEquals(app.getString(R.string.current_plan_simple), activity.findPreference("account_premium").getSummary());
        assertEquals("1.0", activity.findPreference("application_version").getSummary());

        click(activity, "account_password");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = fields(dialog.getWindow().getDecorView(), new ArrayList<>());
        // The three fields are the current, new and confirmation passwords; a confirmation that
        // differs from the new one must be refused.
        fields.get(0).setText("secret1");
        fields.get(1).setText("secret2");
        fields.get(2).setText("secret3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.new_password_do_not_match), ShadowToast.getTextOfLatestToast());
        // On the mismatch the dialog stays open, only a toast is shown, and no ClientService
        // request is sent.
        assertTrue(dialog.isShowing());
        assertTrue(clientServiceRequests().isEmpty());

        fields.get(2).setText("secret2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // Once the entry is valid the dialog closes and a wait dialog shows until request 15 has
        // run.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        runRequest(15);
        await(() -> !wait.isShowing());
        // Getting a token with secret2 is the check that the server's password really changed.
        cloud.auth().token(email, "secret2");
    }

    @Test
    public void aWrongCurrentPasswordChangesNothing() throws Exception {
        MusicSettingsActivity activity = open();
        click(activity, "account_password");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = fields(dialog.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("guess");
        fields.get(1).setText("secret2");
        fields.get(2).setText("secret2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong current password still starts request 15 behind a wait dialog; the server then
        // refuses it.
        Dialog wait = ShadowDialog.getLatestDialog();
        runRequest(15);
        await(() -> !wait.isShowing());
        // The old password still yields a token, so the password did not change.
        cloud.auth().token(email, "secret1");
        // the session goes on
        assertEquals(0, run(2));
    }

    @Test
    public void removingTheDeviceSignsOutAndClosesTheSettings() {
        MusicSettingsActivity activity = open();
        click(activity, "remove_from_device");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the removal starts request 17; after it runs, the screen finishes and the
        // saved account is gone.
        runRequest(17);
        await(activity::isFinishing);
        assertNull(Preferences.getPreferences(app).getAccount());
    }

    @Test
    public void downloadFolderIsPickedOrMadeOnTheFolderScreen() {
        // Storage is mounted here, unlike the unmounted default that the folder-screen test relies
        // on; Songs gives the list one existing folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Songs").mkdirs();
        MusicSettingsActivity settings = open();
        click(settings, "download_dir_location");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;

        ActivityController<DownloadDestinationDirActivity> controller = Robolectric.buildActivity(DownloadDestinationDirActivity.class, pick).setup();
        DownloadDestinationDirActivity folders = controller.get();
        ListView list = (ListView) folders.findViewById(android.R.id.list);
        // Songs is the only folder listed before the new one is made.
        await(() -> list.getCount() == 1);
        folders.findViewById(R.id.buttonAddNewDir).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The spaces around the name are dropped: the directory made is Tunes.
        fields(dialog.getWindow().getDecorView(), new ArrayList<>()).get(0).setText(" Tunes ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the dialog's positive button posted before the directory is checked.
        shadowOf(Looper.getMainLooper()).idle();
        File tunes = new File(storage, "Tunes");
        assertTrue(tunes.isDirectory());
        // The OK menu item returns the newly made Tunes as the path extra.
        shadowOf(folders).clickMenuItem(R.id.menu_ok);
        assertEquals(tunes.getPath(), shadowOf(folders).getResultIntent().getStringExtra("path"));

        // Feeds the folder screen's result to settings, which stores it in Controller and shows it
        // as the row's summary.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertEquals(tunes.getPath(), Controller.getInstance(app).getDownloadsDir());
        assertEquals(tunes.getPath(), settings.findPreference("download_dir_location").getSummary());
    }

    @Test
    public void cancelsStopTheTransfersAndLinksOpen() throws Exception {
        // A proc 4 request for the synced Road playlist must answer 0 before the screen opens; the
        // download cancel below is then checked on the system download manager.
        assertEquals(0, run(new Intent().putExtra("proc", 4).putExtra("id", syncedRoad())));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // uploads wait while there is no network
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SdkApi_ api = SdkApi_.getInstance_(app);
        File track = new File(app.getFilesDir(), "x.mp3");
        Files.write(track.toPath(), new byte[] {1});
        // Queues a one-byte local file for upload into Road; without a network it stays pending,
        // so it can be cancelled below.
        api.uploadAsync(Arrays.asList(new Api.MediaInfo(0L, track)), road, Api.UploadType.SIMPLE_UPLOAD, null);
        MusicSettingsActivity activity = open();

        click(activity, "cancel_downloads");
        Cursor left = downloads.query(new DownloadManager.Query());
        // Cancelling downloads leaves the download manager with no rows at all.
        assertEquals(0, left.getCount());
        left.close();
        click(activity, "cancel_uploads");
        // The cancel takes effect asynchronously, so the test waits until exactly one simple
        // upload has CANCEL status.
        await(() -> api.uploads(EnumSet.of(UploadInfo.UploadStatus.CANCEL), Api.UploadType.SIMPLE_UPLOAD).size() == 1);

        String[][] links = {{"application_help", app.getString(R.string.app_help_url)},
                {"sealWpsEnMobile", app.getString(R.string.app_truste_url)},
                {"application_contacts", app.getString(R.string.app_contact_url)}};
        // Each link row starts a VIEW intent for its string resource; getNextStartedActivity
        // consumes the started activities in order, one per tap.
        for (String[] link : links) {
            click(activity, link[0]);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        click(activity, "application_report_problem");
        // The problem-report row opens ReportByEmailActivity rather than a link.
        assertEquals(ReportByEmailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
