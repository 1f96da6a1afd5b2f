/*
 * Model holding the notifications array read from a JSON list; each entry carries an id.
 */
package com.lanvilor.sdk.models;

/**
 * JSON {"notifications": [...]}.
 */
public class Sdk4NotificationArray extends Sdk4Object {
    private Sdk4Notification[] notifications;

    public Sdk4Notification[] getNotifications() {
        return notifications;
    }
}
