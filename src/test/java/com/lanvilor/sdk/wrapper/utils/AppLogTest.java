/*
 * Checks that AppLog offers no file URI when the context has no external cache folder. AppLog
 * keeps its folder and file name in static fields. The after-hook resets them by reflection and
 * initializes again with the plain application. The test calls that hook first, so an earlier
 * initialization cannot supply a folder.
 */
package com.lanvilor.sdk.wrapper.utils;

import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug log file. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @After
    public void forgetTheLogFile() throws Exception {
        // the log's folder and file name are kept for the process; the next test starts anew
        for (String name : new String[] {"mLogFolder", "mLogFileName"}) {
            Field field = AppLog.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "");
        }
        AppLog.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void noFileUriWithoutACacheFolder() throws Exception {
        forgetTheLogFile();
        AppLog.initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // Only the cache folder is overridden; every other call goes to the real application.
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        assertNull(AppLog.getFileUri());
    }
}
