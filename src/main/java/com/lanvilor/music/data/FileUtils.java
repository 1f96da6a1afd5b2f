package com.lanvilor.music.data;

import android.content.Context;

import com.lanvilor.music.core.Controller;
import com.lanvilor.sdk.wrapper.download.AbstractDownloadManagerHelper;

import java.io.File;

/**
 * Where the tracks of a playlist are stored: one folder per playlist in the downloads folder.
 */
public class FileUtils {

    public static String getDestinationPath(Context context, String playlistName) {
        return Controller.getInstance(context).getDownloadsDir() + File.separator + playlistName;
    }

    public static String getFilePath(Context context, String playlistName, String fileName) {
        return getDestinationPath(context, playlistName) + File.separator + fileName;
    }

    /**
     * True when the file is on disk and no download of it is running.
     */
    public static boolean fileDownloaded(String filePath, String sourceId) {
        return filePath != null && new File(filePath).exists() && !AbstractDownloadManagerHelper.isInProgress(sourceId);
    }
}
