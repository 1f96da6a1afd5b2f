/*
 * Gson target for a file list; files is null when the key is absent.
 */
package com.lanvilor.sdk.models;

/**
 * JSON {"files": [...]}.
 */
public class Sdk4FileArray extends Sdk4Object {
    private Sdk4File[] files;

    public Sdk4File[] getFiles() {
        return files;
    }
}
