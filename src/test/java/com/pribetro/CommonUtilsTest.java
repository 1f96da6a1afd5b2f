package com.pribetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvilor.sdk.wrapper.utils.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void logFilePathNamesTheFileAppLogWritesOneEntryPerLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppLog.initialize(context);
        AppLog.setActive(true);
        AppLog.info("first");
        AppLog.warning("second");

        List<String> lines = Files.readAllLines(new File(CommonUtils.getLogFilePath(context)).toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).endsWith("INFO (" + Thread.currentThread().getName() + "): first"));
        assertTrue(lines.get(2).endsWith("): second"));
    }
}
