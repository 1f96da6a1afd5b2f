package com.lanvilor.sdk.models;

/**
 * A notification; its id is what NotificationRequestBuilder's get, markAsSeen, acceptAction and
 * listFiles/listFolders take.
 */
public class Sdk4Notification extends Sdk4Object {
    private String id;

    public String getId() {
        return id;
    }
}
