/*
 * Verifies that the receiver turns upload broadcasts into listener calls while it is registered,
 * and ignores them once it is unregistered. Status and progress events are sent through a real
 * UploadService built by Robolectric. The list change is sent as a plain broadcast with the
 * receiver's own action. The main looper is drained so queued deliveries run before the recorded
 * events are compared.
 */
package com.lanvilor.sdk.wrapper.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadStatusUpdateReceiverTest {

    @Test
    public void forwardsUploadStatusProgressAndListChanges() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        UploadStatusUpdateReceiver receiver = new UploadStatusUpdateReceiver();
        // Each callback appends a tagged entry, so the final list checks both which callbacks ran
        // and the order they ran in.
        receiver.setListener(new UploadStatusUpdateReceiver.IOnUploadListener() {
            public void onStatusChanged(UploadInfo info) {
                events.add("status " + info.getName());
            }

            public void onProgress(UploadInfo info) {
                events.add("progress " + info.getName());
            }

            public void onListChanged() {
                events.add("list");
            }
        });
        receiver.register(context);
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        service.sendStatusEvent(new UploadInfo().setName("a.mp3"));
        service.sendProgressEvent(new UploadInfo().setName("b.mp3"));
        context.sendBroadcast(new Intent(UploadStatusUpdateReceiver.ACTION_ON_LIST_CHANGED));
        // Broadcasts are delivered on the main looper, so nothing reaches the listener until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the second list-change broadcast must add nothing, which is why the
        // expected list holds a single list entry.
        receiver.unregister(context);
        context.sendBroadcast(new Intent(UploadStatusUpdateReceiver.ACTION_ON_LIST_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("status a.mp3", "progress b.mp3", "list"), events);
    }
}
