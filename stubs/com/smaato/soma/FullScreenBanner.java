// Stand-in for Smaato SOMA's com.smaato.soma.FullScreenBanner: an ad over the whole screen, loaded
// and reported as the AlertBanner stand-in does.
package com.smaato.soma;

import android.content.Context;

public class FullScreenBanner extends AlertBanner {

    public FullScreenBanner(Context context) {
        super(context);
    }
}
