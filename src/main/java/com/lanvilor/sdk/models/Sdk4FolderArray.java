/*
 * Gson target for a folder list; folders is null when absent.
 */
package com.lanvilor.sdk.models;

/**
 * JSON {"folders": [...]}.
 */
public class Sdk4FolderArray extends Sdk4Object {
    private Sdk4Folder[] folders;

    public Sdk4Folder[] getFolders() {
        return folders;
    }
}
