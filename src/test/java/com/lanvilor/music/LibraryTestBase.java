package com.lanvilor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.lanvilor.music.core.Controller;
import com.lanvilor.music.download.MusicDownloadManagerHelper_;
import com.lanvilor.music.sdk.RunningSdkApi;
import com.lanvilor.provider.MediaStore.Audio.Media;
import com.lanvilor.provider.MediaStore.Audio.Playlists;
import com.lanvilor.sdk.ForsharedApi;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.wrapper.download.AbstractDownloadManagerHelper;
import com.pribetro.Account;
import com.pribetro.Preferences;
import com.pribetro.client.IdConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user whose ClientService session is open (proc 16, as the main screen sends it),
 * with the API server stand-in behind the app and a second client (cloud) to set up and check the
 * cloud side.
 */
public abstract class LibraryTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ForsharedApi cloud;
    protected String email;
    protected String root;
    protected String music;
    protected String road;
    protected Sdk4File first;
    protected Sdk4File second;
    protected final byte[] secondData = mp3("Second", "Trip", 2);

    @Before
    public void signIn() throws Exception {
        RunningSdkApi.start();
        forgetDownloads();

        cloud = new ForsharedApi(app, app.getString(R.string.rest_consumer_key), app.getString(R.string.rest_consumer_key_secret));
        email = UUID.randomUUID() + "@example.org";
        cloud.users().register(email, "secret1", "Ann", "Lee");
        logIn();

        // The cloud music folder with playlist Road: a.mp3 (track 2), b.mp3 (track 1) and a text file.
        music = folder(root, "Music");
        road = folder(music, "Road");
        second = upload(road, "a.mp3", secondData);
        first = upload(road, "b.mp3", mp3("First", "Trip", 1));
        upload(road, "notes.txt", new byte[] {1});
    }

    /**
     * The download helper would keep this test's application and downloads, and App.onCreate at the
     * next test's start would re-attach them.
     */
    @After
    public void stopUploads() throws Exception {
        RunningSdkApi.stopUploads();
    }

    @After
    public void forgetDownloads() throws Exception {
        Field helper = MusicDownloadManagerHelper_.class.getDeclaredField("instance_");
        helper.setAccessible(true);
        helper.set(null, null);
        Field listeners = AbstractDownloadManagerHelper.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        // the listeners' file events go through the process-wide LocalBroadcastManager: end them
        for (Object listener : ((Map<?, ?>) listeners.get(null)).values().toArray()) {
            ((AbstractDownloadManagerHelper.DownloadListener) listener).unRegisterReceiver();
        }
        ((Map<?, ?>) listeners.get(null)).clear();
    }

    /** Saves the account as the login screen does and opens the session as the main screen does. */
    protected void logIn() throws Exception {
        String token = cloud.auth().token(email, "secret1");
        root = cloud.user().get().getRootFolderId();
        Preferences prefs = Preferences.getPreferences(app);
        prefs.setRoot(IdConverter.fromSourceId(root));
        new Account(app, email, null, token).save(prefs);
        Robolectric.buildService(ClientService.class, new Intent().putExtra("proc", 16)).create().startCommand(0, 1);
    }

    /** Syncs the music folder and Road's tracks. */
    protected long syncedRoad() {
        assertEquals(0, run(2));
        long id = playlist("Road");
        assertEquals(0, run(new Intent().putExtra("proc", 3).putExtra("id", id)));
        return id;
    }

    protected long playlist(String name) {
        return Long.parseLong(column(Playlists.CONTENT_URI, "_id", "name = ?", name).get(0));
    }

    protected long track(String name) {
        return Long.parseLong(column(Media.CONTENT_URI, "_id", "name = ?", name).get(0));
    }

    protected String downloads() {
        return Controller.getInstance(app).getDownloadsDir();
    }

    private static int runs;

    /** Starts ClientService with the intent as the screens do and waits for the callback's result. */
    protected int run(Intent intent) {
        // Each run answers under its own action, so a late answer of an earlier task is not taken.
        String action = "result" + (++runs);
        PendingIntent callback = PendingIntent.getBroadcast(app, 0, new Intent(action), 0);
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(ClientService.class, intent.putExtra("callback", callback)).create().startCommand(0, 1);
        int[] result = new int[1];
        await(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    result[0] = sent.getIntExtra("result", 99);
                    return true;
                }
            }
            return false;
        });
        return result[0];
    }

    protected int run(int proc) {
        return run(new Intent().putExtra("proc", proc));
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected String folder(String parent, String name) throws Exception {
        return cloud.folders().create(parent, name, null).getId();
    }

    protected Sdk4File upload(String folderId, String name, byte[] data) throws Exception {
        Sdk4File file = cloud.uploads().init(name, folderId, data.length);
        cloud.uploads().upload(file.getId(), new ByteArrayInputStream(data), 0, data.length, data.length);
        return file;
    }

    /** Names of the whole (fully uploaded) files in a cloud folder. */
    protected List<String> cloudFiles(String folderId) {
        List<String> names = new ArrayList<>();
        try {
            for (Sdk4File file : cloud.folders().getFiles(folderId, 0, 100, null)) {
                if ("normal".equals(file.getStatus())) {
                    names.add(file.getName());
                }
            }
        } catch (ForsharedSdkException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** An MP3 file that is only an ID3v2.3 tag with title, album and track number. */
    protected static byte[] mp3(String title, String album, int track) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[][] texts = {{"TIT2", title}, {"TALB", album}, {"TRCK", String.valueOf(track)}};
        for (String[] text : texts) {
            byte[] value = text[1].getBytes(StandardCharsets.ISO_8859_1);
            frames.writeBytes(text[0].getBytes(StandardCharsets.ISO_8859_1));
            int size = value.length + 1;
            frames.writeBytes(new byte[] {0, 0, (byte) (size >> 8), (byte) size, 0, 0, 0});
            frames.writeBytes(value);
        }
        int size = frames.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f)});
        tag.writeBytes(frames.toByteArray());
        return tag.toByteArray();
    }

    /** The values of one column of a local query, in row order. */
    protected List<String> column(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        Cursor c = app.getContentResolver().query(uri, new String[] {column}, selection, args, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }
}
