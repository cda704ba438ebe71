// Stand-in for the hybrid-app host's generic splash handler of an extra provider (built from the
// "sp" config): no such provider answers here, so every request fails at once.
package io.dcloud.feature.gg.dcloud;

import android.content.Context;
import android.view.View;

import io.dcloud.common.DHInterface.ICallBack;

public class CommonSplashHandler extends ADBaseHandler {

    /** config: the provider's splash config text; er / ec: its error report settings. */
    public CommonSplashHandler(String config, String provider, String er, String ec) {
        AD_TAD = provider;
    }

    @Override
    public void pullAds(Context context) {
        super.pullAds(context);
        execFail(-1, "no ad from " + AD_TAD);
    }

    @Override
    public View onCreateSplash(Context context, String appid, ICallBack callBack) {
        return null;
    }
}
