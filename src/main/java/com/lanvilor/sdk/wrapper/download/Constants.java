package com.lanvilor.sdk.wrapper.download;

class Constants {

    /**
     * Verbose logging of the download helper.
     */
    static final boolean LOGV = false;
}
