// Stand-in for Chartboost's com.chartboost.sdk.Model.CBError: why an impression failed.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        SESSION_NOT_STARTED, NO_AD_FOUND
    }
}
