// Stand-in for RevMob's com.revmob.RevMobAdsListener, made an interface so that a
// java.lang.reflect.Proxy can implement it: the session's start and each ad's load, display, click
// and dismissal. Each does nothing unless overridden.
package com.revmob;

public interface RevMobAdsListener {

    default void onRevMobSessionIsStarted() {
    }

    default void onRevMobSessionNotStarted(String message) {
    }

    default void onRevMobAdReceived() {
    }

    default void onRevMobAdNotReceived(String message) {
    }

    default void onRevMobAdDisplayed() {
    }

    default void onRevMobAdClicked() {
    }

    default void onRevMobAdDismissed() {
    }

    default void onRevMobVideoLoaded() {
    }

    default void onRevMobVideoNotCompletelyLoaded() {
    }
}
