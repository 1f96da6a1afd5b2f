package com.lanvilor.sdk.models;

/**
 * Member of a shared folder; permissions is "read" or "write" (Sdk4Folder.PERMISSIONS).
 */
public class Sdk4Member extends Sdk4Object {
    private String id;
    private String permissions;

    public String getId() {
        return id;
    }

    public String getPermissions() {
        return permissions;
    }
}
