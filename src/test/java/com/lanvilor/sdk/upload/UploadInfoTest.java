/*
 * Round-trips an UploadInfo, with a click Intent, size, local id and error info set, through a
 * Parcel. The copy must equal the original and have the same hash code.
 */
package com.lanvilor.sdk.upload;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An upload record as the upload broadcasts carry it. */
@RunWith(RobolectricTestRunner.class)
public class UploadInfoTest {

    @Test
    public void copyReadBackFromAParcelEqualsTheUpload() {
        UploadInfo upload = new UploadInfo("folder01", "/sdcard/Music/a.mp3", null).setLocalId(7).setSize(3)
                .setOnClickIntent(new Intent("com.lanvilor.intent.action.OPEN").putExtra("id", 7L));
        upload.getErrorInfo().setErrorType("java.io.IOException").setErrorMessage("gone");

        Parcel parcel = Parcel.obtain();
        upload.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, createFromParcel would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        UploadInfo copy = UploadInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(upload, copy);
        assertEquals(upload.hashCode(), copy.hashCode());
    }
}
