/*
 * Sets up app-wide services when the process starts: logging first, then the Facebook SDK but only
 * when the Facebook app is reported installed, and finally the download manager's listeners are
 * recreated.
 */
package com.lanvilor.music;

import com.facebook.FacebookSdk;
import com.lanvilor.music.ads.AdsUtils;
import com.lanvilor.music.download.MusicDownloadManagerHelper_;
import com.lanvilor.sdk.wrapper.utils.AppLog;

import org.holoeverywhere.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.initialize(this);
        if (AdsUtils.isFacebookAppInstalled(getApplicationContext())) {
            FacebookSdk.sdkInitialize(this);
        }
        MusicDownloadManagerHelper_.getInstance_(this).recreateListeners();
    }
}
