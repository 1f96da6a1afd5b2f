/*
 * Its factory builds a new instance on each call, setting the context and content resolver so
 * queries work at once.
 */
package com.lanvilor.music.sdk;

import android.content.Context;

public final class MediaStore_
    extends MediaStore
{
    private Context context_;

    private MediaStore_(Context context) {
        context_ = context;
        init_();
    }

    public static MediaStore_ getInstance_(Context context) {
        return new MediaStore_(context);
    }

    private void init_() {
        context = context_;
        initContentResolver();
    }

}
