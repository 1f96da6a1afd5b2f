/*
 * Runs MusicUtils.performlogout on the IntentService worker thread, so the logout work stays off
 * the main thread.
 */
package com.lanvilor.music;

import android.app.IntentService;
import android.content.Intent;

public class LogoutIntentService extends IntentService {

    public LogoutIntentService() {
        super("LogoutIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MusicUtils.performlogout(this);
    }

}
