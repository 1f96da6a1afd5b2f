package com.lanvilor.sdk.wrapper.utils;

import android.os.StatFs;

import java.io.File;

public class FileUtils {

    public static String getFullPath(String fileName, String destination) {
        return destination + File.separator + fileName;
    }

    /**
     * Free bytes the app may use on the file system holding dir, which must exist.
     */
    public static long getAvailableBytes(File dir) {
        return new StatFs(dir.getPath()).getAvailableBytes();
    }
}
