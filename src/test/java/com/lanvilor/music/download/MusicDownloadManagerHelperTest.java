/*
 * Starts two track downloads through the helper and follows the media store's download columns as
 * DownloadManager reports on them. Robolectric's shadow DownloadManager holds the requests, so
 * tests set each request's status by hand and then send the broadcast the helper listens for.
 * Results are read back from the media store by file name.
 */
package com.lanvilor.music.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.provider.MediaStore.Audio.Media;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** The download helper's bookkeeping in the media store, driven by DownloadManager's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadManagerHelperTest extends LibraryTestBase {
    private MusicDownloadManagerHelper_ helper;
    private ShadowDownloadManager manager;
    private String dir;

    @Before
    public void startDownloads() {
        syncedRoad();
        helper = MusicDownloadManagerHelper_.getInstance_(app);
        manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        dir = downloads() + "/Road";
        helper.startDownloadFile(second.getId(), "a.mp3", dir, null, null);
        helper.startDownloadFile(first.getId(), "b.mp3", dir, null, null);
        // Starting is asynchronous, so setup waits until both rows hold 192, the value a started
        // download has here, before any test runs.
        await(() -> "192".equals(status("a.mp3")) && "192".equals(status("b.mp3")));
    }

    private String status(String name) {
        // Takes the first row whose name matches. Each file name is used only once in these tests.
        return column(Media.CONTENT_URI, "download_status", "name = ?", name).get(0);
    }

    private long downloadId(String name) {
        return Long.parseLong(column(Media.CONTENT_URI, "download_id", "name = ?", name).get(0));
    }

    @Test
    public void completedDownloadIsDoneAndFailedOneIsRetried() {
        long a = downloadId("a.mp3");
        long b = downloadId("b.mp3");
        shadowOf(manager.getRequest(a)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The success arrives as the system's completion broadcast, while the failure arrives as
        // the SDK's local file-event broadcast carrying an error id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, a));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lanvilor.sdk.apis.download.onFileEvent")
                .putExtra("com.lanvilor.sdk.apis.download.onFileEvent", "com.lanvilor.sdk.apis.download.onError")
                .putExtra("errorId", 1).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, b));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("200", status("a.mp3"));
        assertEquals("491", status("b.mp3"));
        // A finished download's id is cleared, so its row no longer points at a DownloadManager
        // request.
        assertEquals(Arrays.asList((String) null), column(Media.CONTENT_URI, "download_id", "name = 'a.mp3'"));

        // Three seconds of looper time pass so that the scheduled retry of b.mp3 runs. The retry
        // makes a new request, which is why its id is read again below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> "192".equals(status("b.mp3")));
        assertEquals("file://" + dir + "/b.mp3", String.valueOf(shadowOf(manager.getRequest(downloadId("b.mp3"))).getDestination()));
    }

    @Test
    public void afterARestartAFinishedDownloadCountsAsDoneOnlyWithItsFile() throws Exception {
        // Request statuses are set before recreateListeners, which reads them as a restart would.
        shadowOf(manager.getRequest(downloadId("a.mp3"))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(manager.getRequest(downloadId("b.mp3"))).setStatus(DownloadManager.STATUS_FAILED);
        new File(dir, "a.mp3").createNewFile();

        helper.recreateListeners();
        assertEquals("200", status("a.mp3"));
        // The failed download goes back to 0, while a.mp3 reaches 200 only because its file exists
        // on disk.
        assertEquals("0", status("b.mp3"));
    }
}
