package com.lanvilor.sdk.client.callbacks;

/**
 * Told of a file event under a watched download; returns whether the event was handled.
 */
public interface IEventListener {
    boolean onEventReceived(String currentPath, String targetPath);
}
