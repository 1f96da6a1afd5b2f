/*
 * Read-only accessors for app-level state values; no implementation or defaults appear here.
 */
package com.lanvilor.sdk.wrapper.prefs;

public interface ApplicationPrefs {
    long lastSendEventActiveUser();
    boolean isScanningSdCard();
    boolean isSetingsUpdate();
    String lastAppVersion();
    boolean isRunAfterUpdate();
    long lastTimeUpdateJsCount();
}
