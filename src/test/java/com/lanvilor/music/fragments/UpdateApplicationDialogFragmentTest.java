/*
 * Exercises the update dialog from the server's version setting through download to install. check
 * builds a fresh activity, asks the fragment to show itself if needed, and returns the dialog by
 * its tag, or null when nothing was offered, so each call stands for a new screen opening. The
 * download id is kept in the default shared preferences, and the package goes to the local update
 * folder under the version's name. Tests therefore wait for the id, set the shadow request's
 * status, and send DownloadManager's completion broadcast to move the dialog on.
 */
package com.lanvilor.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.sdk.RunningSdkApi;
import com.lanvilor.sdk.wrapper.prefs.Properties_;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

/** A newer version named by the server's settings is offered, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApplicationDialogFragmentTest extends LibraryTestBase {

    /** A screen that checks for an update, as the main screen does; the dialog shown or null. */
    private UpdateApplicationDialogFragment check() {
        // A new activity on each call means a dialog from an earlier check cannot count as shown.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateApplicationDialogFragment.showIfNeeded(activity, activity.getSupportFragmentManager());
        // Idling lets posted work, such as the fragment transaction, run before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (UpdateApplicationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateApplicationDialog");
    }

    private static String text(UpdateApplicationDialogFragment dialog, int id) {
        // Valid only once the dialog's view exists.
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        assertEquals(0, run(24));
        UpdateApplicationDialogFragment dialog = check();
        // The offered version, 1.1, comes from the server's settings and is shown in the
        // description.
        assertEquals(app.getString(R.string.new_version_available_tip, "1.1"), text(dialog, R.id.descriptionTextView));
        assertEquals(app.getString(R.string.download), text(dialog, R.id.confirmButton));
        dialog.getView().findViewById(R.id.confirmButton).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The id is written after the click, not at once, so the test waits until it is
        // non-negative. A value of -1 means no id is stored.
        await(() -> prefs.getLong("PREF_DOWNLOAD_FILE_ID", -1) >= 0);
        long id = prefs.getLong("PREF_DOWNLOAD_FILE_ID", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        // while the package downloads, the next screen shows the dialog again, the same day
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // A running download does not stop the offer: a new screen shows the dialog again on the
        // same day.
        assertNotNull(check());
        File apk = new File(UpdateApplicationDialogFragment.getLocalUpdateApkFolderPath(app), "1.1");
        // The package is saved under a file named after the version, inside the update folder.
        assertEquals(Uri.fromFile(apk), request.getDestination());
        // DownloadManager fetches the package from the server and reports it done
        String url = request.getUri().toString();
        // The bytes are fetched off the test thread, as the app does with network calls.
        byte[] data = RunningSdkApi.inBackground(() -> new URL(url).openStream().readAllBytes());
        Files.write(apk.toPath(), data);
        // The file is written and the request marked successful before the broadcast, so
        // everything is final when the completion is reported.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The same dialog instance updates its text and button in place, from download to install.
        assertEquals(app.getString(R.string.new_version_downloaded), text(dialog, R.id.descriptionTextView));
        assertEquals(app.getString(R.string.install), text(dialog, R.id.confirmButton));
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        // Install is an ACTION_VIEW of the package file with the package-archive MIME type,
        // started from the application.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aDownloadThatEndsWhileTheScreenIsAwayIsOfferedOnReturn() throws Exception {
        assertEquals(0, run(24));
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        UpdateApplicationDialogFragment.showIfNeeded(screen.get(), screen.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        UpdateApplicationDialogFragment dialog = (UpdateApplicationDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("UpdateApplicationDialog");
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        await(() -> prefs.getLong("PREF_DOWNLOAD_FILE_ID", -1) >= 0);
        long id = prefs.getLong("PREF_DOWNLOAD_FILE_ID", -1);

        // The activity is paused while the download completes, so the broadcast arrives with the
        // screen away.
        screen.pause();
        File apk = new File(UpdateApplicationDialogFragment.getLocalUpdateApkFolderPath(app), "1.1");
        // The update folder may not exist yet, so it is made before a one-byte package is written.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // On resume the dialog must show the install button, even though the completion came while
        // the screen was paused.
        screen.resume();
        assertEquals(app.getString(R.string.install), text(dialog, R.id.confirmButton));
    }

    @Test
    public void updateIsOfferedOnlyWhenNewerOnceADayUnlessForced() {
        Properties_ settings = new Properties_(app);
        settings.edit().updateFileVersion().put("1.0").updateFileUrl().put("https://updates.test/a.apk").apply();
        // Version 1.0 is not newer than the app, so nothing is offered.
        assertNull(check());
        settings.edit().updateFileVersion().put("1.0.1").apply();
        UpdateApplicationDialogFragment offered = check();
        assertEquals(View.VISIBLE, offered.getView().findViewById(R.id.cancelButton).getVisibility());
        // Cancelling holds back the offer for the rest of the day, so the next check returns null
        // even though the version is newer.
        offered.getView().findViewById(R.id.cancelButton).performClick();
        assertNull(check());

        // Forcing overrides the daily hold. The forced dialog hides cancel while keeping its
        // layout space, and shows the note.
        settings.edit().updateForce().put(true).apply();
        UpdateApplicationDialogFragment forced = check();
        assertEquals(View.INVISIBLE, forced.getView().findViewById(R.id.cancelButton).getVisibility());
        assertEquals(View.VISIBLE, forced.getView().findViewById(R.id.noteTextView).getVisibility());
    }
}
