/*
 * Injects the SDK API singleton into the inherited api field on each broadcast, before the
 * parent's handling reads it.
 */
package com.lanvilor.music;

import android.content.Context;
import android.content.Intent;

import com.lanvilor.music.sdk.SdkApi_;

public final class UploadCompleteReceiver_
    extends UploadCompleteReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        this.api = SdkApi_.getInstance_(context);
    }

}
