// Stand-in for AerServ's com.aerserv.sdk.dao.VideoFileCache: the cache of downloaded video ads.
// The stand-in downloads no videos, so clearing it has nothing to remove.
package com.aerserv.sdk.dao;

import android.content.Context;

public class VideoFileCache {

    public static void clearCache(Context context) {
    }
}
