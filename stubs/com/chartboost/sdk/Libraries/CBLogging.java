// Stand-in for Chartboost's com.chartboost.sdk.Libraries.CBLogging: the log levels.
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE, ALL
    }
}
