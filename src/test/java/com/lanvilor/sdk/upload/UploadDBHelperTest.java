/*
 * Stores 100 uploads through the UploadDBHelper singleton, then has four threads query the queue
 * at the same time. Every record returned must keep exactly one second between its starting and
 * finished dates. Records whose dates come back null or shifted are collected per thread, so a
 * failure lists each of them.
 */
package com.lanvilor.sdk.upload;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upload queue that the upload threads and the screens read at the same time. */
@RunWith(RobolectricTestRunner.class)
public class UploadDBHelperTest {

    @After
    public void forgetTheHelper() throws Exception {
        // Clears the static singleton after each test, so the next test's getInstance builds a new
        // helper instead of reusing one bound to this test's application.
        Field helper = UploadDBHelper.class.getDeclaredField("sUploadDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void datesReadByThreadsAtOnceComeBackAsStored() throws Exception {
        UploadDBHelper uploads = UploadDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Each record starts one day later than the last. For example, i = 2 starts at
        // 1700000172800000 ms and finishes 1000 ms after that.
        long day = 86400000L;
        for (int i = 0; i < 100; i++) {
            uploads.add(new UploadInfo("folder01", "/sdcard/Music/" + i + ".mp3", null)
                    .setStarting(new Date(1700000000000L + i * day)).setFinished(new Date(1700000000000L + i * day + 1000)));
        }
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<List<String>>> reads = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                reads.add(threads.submit((Callable<List<String>>) () -> {
                    List<String> wrong = new ArrayList<>();
                    // Twenty rounds per thread, across four threads, increase the chance that
                    // reads overlap.
                    for (int round = 0; round < 20; round++) {
                        for (UploadInfo upload : uploads.query(EnumSet.of(UploadInfo.UploadStatus.IN_QUEUE), null, 1000)) {
                            if (upload.getFinished() == null || upload.getStarting() == null
                                    || upload.getFinished().getTime() - upload.getStarting().getTime() != 1000) {
                                wrong.add(upload.getLocalFileName() + ": " + upload.getStarting() + " - " + upload.getFinished());
                            }
                        }
                    }
                    return wrong;
                }));
            }
            for (Future<List<String>> read : reads) {
                // get rethrows any failure from a thread wrapped in an ExecutionException, so the
                // test fails then too.
                assertEquals(new ArrayList<String>(), read.get());
            }
        } finally {
            threads.shutdown();
        }
    }
}
