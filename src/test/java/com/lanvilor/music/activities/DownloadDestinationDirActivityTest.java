/*
 * Checks that the download-folder screen, opened while external storage is unmounted, shows the
 * not-mounted alert and finishes once the alert's positive button is pressed.
 */
package com.lanvilor.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanvilor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadDestinationDirActivityTest {

    @Test
    public void withoutStorageTheFolderScreenClosesAfterItsAlert() {
        // Robolectric's external storage starts unmounted
        ActivityController<DownloadDestinationDirActivity> controller = Robolectric.buildActivity(DownloadDestinationDirActivity.class).setup();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.media_not_mounted), shadowOf(alert).getMessage());
        // Idling after the click runs any work the button's handler posted before isFinishing is
        // read.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // Drives the rest of the lifecycle so the activity is torn down before the test ends.
        controller.pause().stop().destroy();
    }
}
