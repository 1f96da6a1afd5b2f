/*
 * Runs the upload engine end to end under Robolectric against the API server in the same process.
 * It uses the base class's app, cloud, road, music, await and run. Files are written to external
 * storage and queued through SdkApi_'s upload manager as SIMPLE_UPLOAD. Each upload's status is
 * then polled by its id. Some tests synchronize on ApiServer's static STORE to hold the server at
 * a chosen point between requests.
 */
package com.lanvilor.sdk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lanvilor.music.ClientService;
import com.lanvilor.music.LibraryTestBase;
import com.lanvilor.music.R;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.provider.MediaStore.Audio.Playlists;
import com.lanvilor.sdk.client.MD5Utils;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.upload.exceptions.UploadCheckMD5Exception;
import com.lanvilor.sdk.upload.UploadInfo.UploadStatus;
import com.lanvilor.sdk.wrapper.Api;

import apiserver.ApiServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload engine, fed as the app feeds it, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest extends LibraryTestBase {
    private SdkApi_ api;

    @Before
    public void api() {
        api = SdkApi_.getInstance_(app);
    }

    private File local(String name, byte[] data) throws Exception {
        // Writes into Robolectric's external storage directory, where the upload thread reads the
        // file from.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Queues one file and returns its upload id. The MD5 and upload id are passed as given: null
     * for none, a value the check rejects, or the id of a server upload already begun.
     */
    private long queue(File file, String folderId, String md5, String uploadId) {
        return api.uploadManager().load(new UploadInfo().setLocalFileName(file.getPath()).setFolderId(folderId)
                .setName(file.getName()).setSize(file.length()).setUploadType(Api.UploadType.SIMPLE_UPLOAD.name())
                .setLocalMD5(md5).setUploadId(uploadId));
    }

    private UploadStatus status(long id) {
        return api.uploadManager().query(id).getStatus();
    }

    /** The upload notification's text, or null while there is none. */
    private String notificationText() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification under the hash of the type name.
        Notification notification = shadowOf(notifications).getNotification(Api.UploadType.SIMPLE_UPLOAD.name().hashCode());
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void completedUploadResyncsItsPlaylist() throws Exception {
        long roadId = syncedRoad();
        File c = local("c.mp3", mp3("Third", "Trip", 3));
        // The server stand-in answers one request at a time: holding it keeps the upload at its
        // start until the start is seen (Robolectric hands receivers the sender's UploadInfo
        // itself, which the upload thread goes on changing, where Android would pass a copy).
        Field store = ApiServer.class.getDeclaredField("STORE");
        store.setAccessible(true);
        synchronized (store.get(null)) {
            api.uploadAsync(Arrays.asList(new Api.MediaInfo(0L, c)), road, Api.UploadType.SIMPLE_UPLOAD, null);
            // "1 files left" shows that the upload has started while the server is still held.
            await(() -> "1 files left".equals(notificationText()));
        }
        await(() -> cloudFiles(road).contains("c.mp3"));
        await(() -> app.getString(R.string.all_files_update_successfully).equals(notificationText()));

        // UploadCompleteReceiver_ asks ClientService for the music folder, then the playlist
        List<Intent> procs = new ArrayList<>();
        await(() -> {
            // Drains every started service on each poll and keeps only the ClientService intents,
            // because they may arrive after the upload completes.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (ClientService.class.getName().equals(started.getComponent().getClassName())) {
                    procs.add(started);
                }
            }
            return procs.size() >= 2;
        });
        // Expects proc 2 first, then proc 3 carrying the local playlist id returned by syncedRoad.
        assertEquals(2, procs.get(0).getIntExtra("proc", 0));
        assertEquals(3, procs.get(1).getIntExtra("proc", 0));
        assertEquals(roadId, procs.get(1).getLongExtra("id", 0));
        // Runs both intents in order, and each must return 0. The playlist then ends with the
        // uploaded track's title, Third.
        assertEquals(0, run(procs.get(0)));
        assertEquals(0, run(procs.get(1)));
        assertEquals(Arrays.asList("First", "Second", "Third"), column(Playlists.Members.getContentUri(roadId), "title", null));
    }

    @Test
    public void interruptedUploadResumesWhereTheServerStopped() throws Exception {
        // 600 KiB of seeded random data, 614400 bytes. The earlier run below sends only the first
        // 262144 bytes.
        byte[] data = new byte[600 * 1024];
        new Random(1).nextBytes(data);
        File big = local("big.mp3", data);
        // an earlier run sent the first segment
        Sdk4File started = cloud.uploads().init("big.mp3", road, data.length);
        cloud.uploads().upload(started.getId(), new ByteArrayInputStream(data), 0, 256 * 1024, data.length);

        // Passing the started server upload's id makes the engine continue that upload. The id
        // must be unchanged after completion.
        long id = queue(big, road, MD5Utils.getFileMD5(big.getPath()), started.getId());
        await(() -> status(id) == UploadStatus.COMPLETED);
        assertEquals(started.getId(), api.uploadManager().query(id).getUploadId());
        Sdk4File done = cloud.files().get(started.getId());
        // Status "normal" and an MD5 matching the local file show that the server holds the
        // complete file.
        assertEquals("normal", done.getStatus());
        assertEquals(MD5Utils.getFileMD5(big.getPath()), done.getMd5());
    }

    @Test
    public void failedUploadsEndAsErrorOrAreCancelled() throws Exception {
        File c = local("c.mp3", new byte[] {1, 2, 3});
        // A local MD5 that the check rejects must end in ERROR, with UploadCheckMD5Exception
        // recorded as the error type.
        long mismatch = queue(c, road, "00000000000000000000000000000000", null);
        String gone = folder(music, "Gone");
        cloud.folders().delete(gone);
        // A target folder deleted on the server must end as CANCEL rather than ERROR.
        long missingFolder = queue(c, gone, null, null);

        await(() -> status(mismatch) == UploadStatus.ERROR && status(missingFolder) == UploadStatus.CANCEL);
        assertEquals(UploadCheckMD5Exception.class.getName(), api.uploadManager().query(mismatch).getErrorInfo().getErrorType());
    }

    @Test
    public void uploadWhoseRecordIsDeletedMeanwhileEndsWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from the upload threads. The previous handler is restored
        // in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            UploadService service = api.uploadManager().getUploadService();
            // With 1024-byte segments, the 64 KiB file takes 64 segment requests, which leaves
            // room to act between two of them.
            service.getUploadConfig().setMaxSegmentSize(1024);
            File big = local("big.mp3", new byte[64 * 1024]);
            long id = queue(big, road, MD5Utils.getFileMD5(big.getPath()), null);
            // the server stand-in, held, keeps the upload between two of its segments
            Field store = ApiServer.class.getDeclaredField("STORE");
            store.setAccessible(true);
            Object server = store.get(null);
            await(() -> {
                // Checking IN_WORK and cancelling while holding the server means the upload cannot
                // finish between the check and the cancel.
                synchronized (server) {
                    if (status(id) != UploadStatus.IN_WORK) {
                        return false;
                    }
                    service.getUploadProvider().cancel(id);
                    return true;
                }
            });
            // Reads the worker's private thread group so the test can wait until every upload
            // thread has ended before checking for crashes.
            Field group = UploadWorkerThread.class.getDeclaredField("mUploadThreadGroup");
            group.setAccessible(true);
            ThreadGroup uploads = (ThreadGroup) group.get(service.mUploadWorkerThread);
            await(() -> uploads.activeCount() == 0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void workerWaitingForUploadsStopsWhenTheServiceIsDestroyed() throws Exception {
        UploadService service = api.uploadManager().getUploadService();
        Thread worker = service.mUploadWorkerThread;
        // the worker scans the empty queue, then waits to be woken
        await(() -> worker.getState() == Thread.State.TIMED_WAITING
                && Arrays.toString(worker.getStackTrace()).contains("startUploads"));
        service.onDestroy();
        // Gives the worker up to 5 seconds to end after onDestroy.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void uploadsWaitForTheNetworkAndResumeAfterPauseUnlessCancelled() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network while queueing. The saved network is restored before resuming.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long kept = queue(local("c.mp3", new byte[] {1}), road, null, null);
        long dropped = queue(local("d.mp3", new byte[] {2}), road, null, null);
        String type = Api.UploadType.SIMPLE_UPLOAD.name();
        api.uploadManager().pause(type);
        await(() -> status(kept) == UploadStatus.PAUSED && status(dropped) == UploadStatus.PAUSED);
        // Cancelling while paused must stick: after resume only the kept upload completes, and
        // d.mp3 never reaches the server.
        api.cancelUpload(dropped);
        await(() -> status(dropped) == UploadStatus.CANCEL);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        api.uploadManager().resume(type);
        await(() -> status(kept) == UploadStatus.COMPLETED);
        assertEquals(UploadStatus.CANCEL, status(dropped));
        assertFalse(cloudFiles(road).contains("d.mp3"));
    }
}
