package com.lanvilor.sdk.upload;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadThreadGroupTest {

    /**
     * UploadWorkerThread caps all uploads by the root group's count, while each UploadThread
     * registers in its type's subgroup: the root must count them all until each run ends.
     */
    @Test
    public void rootGroupCountsTheUploadsOfEveryTypeUntilTheirRunEnds() {
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        UploadThreadGroup root = new UploadThreadGroup("UploadsGroup");
        UploadThreadGroup simple = new UploadThreadGroup(root, "SIMPLE_UPLOAD");
        UploadThreadGroup camera = new UploadThreadGroup(root, "CAMERA_UPLOAD");
        UploadInfo upload = new UploadInfo().setName("a.mp3").setLocalFileName("/none/a.mp3").setSize(1);

        UploadThread first = new UploadThread(simple, upload, service);
        new UploadThread(camera, upload, service);
        assertEquals(2, root.getActiveUploadsCount());
        assertEquals(1, simple.getActiveUploadsCount());

        // the upload has no stored record, so the run stops at its first status change
        first.run();
        assertEquals(1, root.getActiveUploadsCount());
        assertEquals(0, simple.getActiveUploadsCount());
    }
}
