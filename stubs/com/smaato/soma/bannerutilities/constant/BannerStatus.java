// Stand-in for Smaato SOMA's com.smaato.soma.bannerutilities.constant.BannerStatus.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}
