package io.dcloud.feature.ad.csj;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.gg.AdSplashUtil;

/**
 * Process-wide holder for the csj app key. The key is read from the app on first need; an empty
 * key is read again on the next call.
 */
public class CSJAdInitManager {
    private static CSJAdInitManager manager;
    private String AD_APP_KEY = "";

    private CSJAdInitManager() {

    }

    public static CSJAdInitManager getInstance() {
        if (manager == null) {
            synchronized (CSJAdInitManager.class) {
                // The second check inside the lock keeps two first callers from making two
                // instances.
                if (manager == null) {
                    manager = new CSJAdInitManager();
                }
            }
        }
        return manager;
    }

    public String getAppKey() {
        // An empty result is not kept, so a key absent now is looked up again on each call.
        if (PdrUtil.isEmpty(AD_APP_KEY)) {
            AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_CSJ_APPID", "csj");
        }
        return AD_APP_KEY;
    }
}
