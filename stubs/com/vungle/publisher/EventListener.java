// Stand-in for Vungle's com.vungle.publisher.EventListener: a played ad's start and end, or why
// none could be played.
package com.vungle.publisher;

public interface EventListener {

    void onAdStart();

    void onAdEnd(boolean wasCallToActionClicked);

    void onAdUnavailable(String reason);
}
