package com.lanvilor.music.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanvilor.music.R;
import com.lanvilor.sdk.upload.UploadDBHelper;
import com.lanvilor.sdk.upload.UploadNotificationReceiver;
import com.lanvilor.sdk.upload.UploadService;
import com.lanvilor.sdk.wrapper.prefs.Properties_;
import com.pribetro.Preferences;
import com.pribetro.client.Client;

import adserver.AdServer;
import apiserver.ApiServer;
import statserver.StatServer;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Test support: the app's SdkApi_ against the API server stand-in (with the statistics page and the ad
 * server), built fresh for the test's
 * application (the singletons of an earlier test are dropped), with UploadService bound the way
 * Robolectric allows, and asyncInit waited for.
 */
public final class RunningSdkApi {

    private static UploadService service;
    private static ExecutorService background;

    public static SdkApi_ start() throws Exception {
        ApiServer.start();
        StatServer.start(RuntimeEnvironment.getApplication().getString(R.string.app_stat_url));
        AdServer.start(Uri.parse(new Properties_(RuntimeEnvironment.getApplication()).adsServerUrl().get()).getHost());
        // The earlier test's upload worker would go on taking uploads from the queue, and the
        // queue and notifications would stay with the earlier application; its background work
        // (a logout's asyncInit) would make the singletons again for the earlier application.
        stopUploads();
        clear(SdkApi_.class, "instance_");
        clear(Client.class, "sClient");
        clear(Preferences.class, "sPreferences");
        clear(UploadDBHelper.class, "sUploadDBHelper");
        clear(UploadNotificationReceiver.class, "instance");
        background = Executors.newScheduledThreadPool(4);
        BackgroundExecutor.setExecutor(background);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadService.class);
        service = Robolectric.buildService(UploadService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(intent));

        SdkApi_ api = SdkApi_.getInstance_(app);
        long end = System.currentTimeMillis() + 10000;
        // asyncInit raises the upload limit to 2 once the service is bound.
        while (api.uploadManager().getUploadService() == null
                || api.uploadManager().getUploadService().getUploadConfig().mMaxActiveAllUploads != 2) {
            assertTrue("UploadService not bound", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return api;
    }

    /**
     * Waits for the app's background work, interrupts the upload worker, waits for its upload
     * threads to end and delivers what they broadcast, so that no upload of this test reports into
     * the next one.
     */
    public static void stopUploads() throws Exception {
        if (background != null) {
            background.shutdown();
            for (long end = System.currentTimeMillis() + 10000; !background.awaitTermination(20, TimeUnit.MILLISECONDS)
                    && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
            background = null;
        }
        if (service == null) {
            return;
        }
        Field field = UploadService.class.getDeclaredField("mUploadWorkerThread");
        field.setAccessible(true);
        Thread worker = (Thread) field.get(service);
        if (worker != null) {
            Field group = worker.getClass().getDeclaredField("mUploadThreadGroup");
            group.setAccessible(true);
            ThreadGroup uploads = (ThreadGroup) group.get(worker);
            worker.interrupt();
            Thread[] threads = new Thread[uploads.activeCount() + 1];
            for (int i = uploads.enumerate(threads, true) - 1; i >= 0; i--) {
                threads[i].join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs network calls off the main (test) thread, as the app does. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = worker.submit(call);
            return result.get();
        } finally {
            worker.shutdown();
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
