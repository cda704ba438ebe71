// Stand-in for the Sigmob ad SDK's shared entry point: records the start options, whether it started
// and the personalised-ads flag. No ads are served.
package com.sigmob.windad;

import android.content.Context;
import android.text.TextUtils;

public class WindAds {
    private static WindAds sharedAds;

    private String appId;
    private String appKey;
    private boolean started;
    private boolean personalizedAdvertisingOn = true;

    public static synchronized WindAds sharedAds() {
        if (sharedAds == null) {
            sharedAds = new WindAds();
        }
        return sharedAds;
    }

    /**
     * Records the app id and key. The start fails (returns false, nothing recorded) without a
     * context or app id.
     */
    public synchronized boolean startWithOptions(Context context, WindAdOptions options) {
        if (context == null || options == null || TextUtils.isEmpty(options.getAppId())) {
            return false;
        }
        appId = options.getAppId();
        appKey = options.getAppKey();
        started = true;
        return true;
    }

    public synchronized void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public synchronized boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized String getAppKey() {
        return appKey;
    }
}
