package com.lanvilor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pribetro.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutReceiverTest extends LibraryTestBase {

    @Test
    public void logoutBroadcastLogsOutThroughTheService() {
        app.sendBroadcast(new Intent("com.lanvilor.intent.action.LOGOUT").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogoutIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(LogoutIntentService.class, started).create().startCommand(0, 1);
        await(() -> Preferences.getPreferences(app).getAccount() == null);
        assertEquals(-3, run(2));
    }
}
