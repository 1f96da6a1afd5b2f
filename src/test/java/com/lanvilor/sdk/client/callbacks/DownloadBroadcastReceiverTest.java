/*
 * Tests DownloadBroadcastReceiver instances registered on a temporary folder. Deleting a
 * download's file must reach only the receiver still registered for that file, as an onError call.
 * A notification-click broadcast must start the Intent stored in DownloadRequestBuilder.intents
 * under the clicked download id. Each receiver records only its onError calls, into the shared
 * errors list. errorsAfterDeleting polls that list while idling the main looper, so that work
 * posted there is delivered.
 */
package com.lanvilor.sdk.client.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.lanvilor.sdk.apis.DownloadRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads' file events (the folder's FileObserver) and notification clicks reaching their receivers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBroadcastReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the polling loop in errorsAfterDeleting reads this list while callbacks
     * may add to it from another thread.
     */
    private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Builds a receiver for one download. Only onError does anything: it adds an entry such as "2
     * error 1", which is the callback's id followed by the error code.
     */
    private DownloadBroadcastReceiver receiver(String sourceId, long fileId) {
        return new DownloadBroadcastReceiver(app, sourceId, fileId) {
            public void onDownloadComplete(long id) {
            }

            public void onDownloadStarted(long id) {
            }

            public void onError(long id, int errorCode) {
                errors.add(id + " error " + errorCode);
            }

            public void onPause(long id) {
            }

            public void onProgress(long id, long downloaded, long totalSize) {
            }
        };
    }

    /** Deletes the download's file, lets the observer report it and returns the errors seen after a second. */
    private List<String> errorsAfterDeleting(File file) throws InterruptedException {
        assertTrue(file.delete());
        // Waits up to 10 seconds for the first error. Sleeping gives other threads time to report,
        // and idling runs anything they posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra second catches late or duplicate reports, for example from a watch left behind
        // by an unregistered receiver, so the assertion sees them as well.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<String>(errors);
    }

    @Test
    public void twoDownloadsOfOneSourceEachKeepTheirFileEvents() throws Exception {
        String dir = folder.getRoot().getPath();
        File b = folder.newFile("b.mp3");
        // Both receivers share source "s1" and the same folder. Unregistering the first must not
        // stop events for the second's file.
        DownloadBroadcastReceiver first = receiver("s1", 1);
        DownloadBroadcastReceiver second = receiver("s1", 2);
        first.registerReceiver(app, "a.mp3", dir);
        second.registerReceiver(app, "b.mp3", dir);
        first.unRegisterReceiver(app);

        List<String> seen = errorsAfterDeleting(b);
        second.unRegisterReceiver(app);
        // Exactly one error is expected, from file id 2.
        assertEquals(Collections.singletonList("2 error 1"), seen);
    }

    @Test
    public void aReceiverRegisteredAgainLeavesTheFolderWatchedOnce() throws Exception {
        String dir = folder.getRoot().getPath();
        File e = folder.newFile("e.mp3");
        DownloadBroadcastReceiver again = receiver("s2", 3);
        DownloadBroadcastReceiver other = receiver("s3", 5);
        // Registers, unregisters and registers again before a second receiver watches the same
        // folder. Only the other receiver's single error may follow the deletion of e.mp3.
        again.registerReceiver(app, "c.mp3", dir);
        again.unRegisterReceiver(app);
        again.registerReceiver(app, "c.mp3", dir);
        other.registerReceiver(app, "e.mp3", dir);
        again.unRegisterReceiver(app);

        List<String> seen = errorsAfterDeleting(e);
        other.unRegisterReceiver(app);
        assertEquals(Collections.singletonList("5 error 1"), seen);
    }

    @Test
    public void aClickOnTheNotificationStartsTheDownloadsClickIntent() {
        Intent click = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The click Intent is keyed by download id 7, which is both the receiver's fileId and the
        // id carried in the broadcast.
        DownloadRequestBuilder.intents.put(7, click);
        DownloadBroadcastReceiver clicked = receiver("s4", 7);
        clicked.registerReceiver(app, "f.mp3", folder.getRoot().getPath());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{7}));
        // Idling delivers the broadcast to the registered receiver before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        clicked.unRegisterReceiver(app);

        assertEquals(click, shadowOf(app).getNextStartedActivity());
    }
}
