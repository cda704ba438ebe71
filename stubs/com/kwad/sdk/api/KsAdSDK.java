// Stand-in for the Kuaishou (KS) ad SDK entry point: init with an app id, the personal-recommend
// flag, the load manager, and the test-only failure switch for every KS load.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    /** While not 0, every load answers onError(failCode, failMessage). Only tests set it. */
    public static int failCode;
    public static String failMessage;
    /** Last value given to setPersonalRecommend. */
    public static boolean personalRecommend = true;

    private static String sAppId;
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    /**
     * Records the app id of the config. Answers false (and records nothing) without a context or
     * an app id.
     */
    public static boolean init(Context context, SdkConfig config) {
        if (context == null || config == null || config.appId == null || config.appId.length() == 0) {
            return false;
        }
        sAppId = config.appId;
        return true;
    }

    public static void setPersonalRecommend(boolean enable) {
        personalRecommend = enable;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    /** The app id given to the last successful init, null before it. */
    public static String getAppId() {
        return sAppId;
    }
}
