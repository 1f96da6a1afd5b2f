/*
 * Checks that the logout broadcast starts LogoutIntentService, then runs that service's handler on
 * a separate thread. It then checks that the saved account is gone and that a later ClientService
 * request with proc 2 no longer succeeds.
 */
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
    public void logoutBroadcastLogsOutThroughTheService() throws Exception {
        shadowOf(app).clearStartedServices();
        // setPackage makes the broadcast explicit to this app; idling the main looper lets the
        // receiver run and start the service.
        app.sendBroadcast(new Intent("com.lanvilor.intent.action.LOGOUT").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogoutIntentService.class.getName(), started.getComponent().getClassName());

        // On the IntentService's own worker thread, as Android runs it.
        LogoutIntentService service = Robolectric.buildIntentService(LogoutIntentService.class, started).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join();
        assertNull(Preferences.getPreferences(app).getAccount());
        // The same proc 2 request that answers 0 while signed in now answers -3, so the session
        // opened in signIn no longer works.
        assertEquals(-3, run(2));
    }
}
