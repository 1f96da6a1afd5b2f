// Stand-in for AdMarvel's com.admarvel.android.ads.AdMarvelActivity, the screen a full-screen ad would
// take. The stand-in never launches it.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
