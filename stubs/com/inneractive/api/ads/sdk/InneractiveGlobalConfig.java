// Stand-in for Inneractive's com.inneractive.api.ads.sdk.InneractiveGlobalConfig.
package com.inneractive.api.ads.sdk;

public class InneractiveGlobalConfig {

    String appId;

    public InneractiveGlobalConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }
}
