// Stand-in for StartApp's com.startapp.android.publish.AdDisplayListener: an ad's display and click.
package com.startapp.android.publish;

public interface AdDisplayListener {

    void adDisplayed();

    void adClicked();
}
