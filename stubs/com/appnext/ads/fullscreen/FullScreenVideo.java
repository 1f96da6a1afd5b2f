// Stand-in for Appnext's com.appnext.ads.fullscreen.FullScreenVideo, the full-screen video ad:
// loaded and shown as the stand-in's com.appnext.core.Ad says.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;

public class FullScreenVideo extends Ad {

    public FullScreenVideo(Context context, String placementId) {
        super(placementId);
    }
}
