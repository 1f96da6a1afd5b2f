// Stand-in for AerServ's com.aerserv.sdk.AerServEvent: what an ad reports.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_LOADED, AD_CLICKED, AD_DISMISSED, AD_COMPLETED, AD_FAILED
}
