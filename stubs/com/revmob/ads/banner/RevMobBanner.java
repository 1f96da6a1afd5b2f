// Stand-in for RevMob's com.revmob.ads.banner.RevMobBanner: a plain banner view.
package com.revmob.ads.banner;

import android.content.Context;
import android.view.View;

public class RevMobBanner extends View {

    public RevMobBanner(Context context) {
        super(context);
    }
}
