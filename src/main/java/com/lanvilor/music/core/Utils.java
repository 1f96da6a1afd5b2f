package com.lanvilor.music.core;

import android.content.Context;
import android.os.Environment;

import com.lanvilor.music.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {

    /**
     * The storages the user can pick files from. Only the primary external storage is known.
     */
    public static String[] getExternalSdMountPoints() {
        return new String[] {Environment.getExternalStorageDirectory().getPath()};
    }

    public static boolean mediaReadable(Context context) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * The entries of dir that the filter accepts, sorted; empty when dir cannot be read.
     */
    public static List<File> directoryContents(String dir, Comparator<File> comparator, FilenameFilter filter) {
        File[] files = new File(dir).listFiles(filter);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * The text after the last '.', or "" when there is none.
     */
    public static String fileGetExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The app's folder on external storage; downloads go below it unless the user picks another.
     */
    public static String getLocalRootFolderPath(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_root_dir)).getPath();
    }
}
