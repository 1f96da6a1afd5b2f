/*
 * Holds the folders and files found in the trash, compared element by element.
 */
package com.lanvilor.sdk.models;

import com.lanvilor.sdk.utils.Utils;

import java.util.Arrays;

public class Sdk4Trash {

    private Sdk4Folder[] folders;
    private Sdk4File[] files;

    public Sdk4Folder[] getFolders() {
        return folders;
    }

    public Sdk4File[] getFiles() {
        return files;
    }

    public void setFolders(Sdk4Folder[] folders) {
        this.folders = folders;
    }

    public void setFiles(Sdk4File[] files) {
        this.files = files;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Arrays.equals compares in order using each element's equals, so the same items in
        // another order are unequal; two null arrays count as equal.
        return Arrays.equals(files, ((Sdk4Trash) o).files)
                && Arrays.equals(folders, ((Sdk4Trash) o).folders);
    }

    @Override
    public int hashCode() {
        return Utils.hashCode(folders, files);
    }
}
