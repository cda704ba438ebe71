// Stand-in for the Sigmob ad SDK's start options: the media's app id and app key, and one start flag.
package com.sigmob.windad;

public class WindAdOptions {
    private final String appId;
    private final String appKey;
    private final boolean usePlatformMode;

    public WindAdOptions(String appId, String appKey, boolean usePlatformMode) {
        this.appId = appId;
        this.appKey = appKey;
        this.usePlatformMode = usePlatformMode;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
