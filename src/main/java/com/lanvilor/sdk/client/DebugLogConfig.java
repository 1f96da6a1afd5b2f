package com.lanvilor.sdk.client;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugLogConfig {

    /**
     * Turns on the HTTP client's header and wire logging.
     */
    public static void enable() {
        Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
        Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
    }
}
