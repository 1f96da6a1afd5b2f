/*
 * Keeps the downloads folder in the default shared preferences under the key downloads_dir,
 * falling back to the app's folder on external storage, and hands scan requests to the system
 * media scanner. getInstance builds a new Controller on each call, always around the application
 * context.
 */
package com.lanvilor.music.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;

/**
 * App-wide settings and actions of the music library.
 */
public class Controller {

    private final Context mContext;

    private Controller(Context context) {
        mContext = context;
    }

    public static Controller getInstance(Context context) {
        return new Controller(context.getApplicationContext());
    }

    public String getDownloadsDir() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("downloads_dir", Utils.getLocalRootFolderPath(mContext));
    }

    public void setDownloadsDir(String path) {
        // commit() writes before returning, so a following getDownloadsDir reads the new path.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("downloads_dir", path).commit();
    }

    public void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
    }

    /**
     * This build asks for no rating, so there is no countdown to reset.
     */
    public void resetRaitngCountDown() {
    }
}
