/*
 * Declares one setting: whether preview files should be downloaded.
 */
package com.lanvilor.sdk.wrapper.download;

public interface DownloadPrefs {
    boolean downloadPreviewFiles();
}
