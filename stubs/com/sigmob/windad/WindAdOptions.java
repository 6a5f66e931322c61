// Stand-in for the ad SDK's start options: an ad service, not rebuilt here.
package com.sigmob.windad;

public class WindAdOptions {
    final String appId;
    final String appKey;

    public WindAdOptions(String appId, String appKey, boolean usedMediation) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
