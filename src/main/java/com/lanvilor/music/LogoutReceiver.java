/*
 * Answers any broadcast it receives by starting LogoutIntentService, which then carries out the
 * logout outside the receiver.
 */
package com.lanvilor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LogoutIntentService.class));
    }

}
